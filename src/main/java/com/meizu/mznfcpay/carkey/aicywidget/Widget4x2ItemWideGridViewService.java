/*
 * Grid-view service variant reporting widget type 3 and using the wide 4x2 item layout for every
 * position.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import com.meizu.mznfcpay.R;

public class Widget4x2ItemWideGridViewService extends WidgetBaseGridViewService {
    @Override
    public int getWidgetType() {
        return 3;
    }

    @Override
    public int getWidgetLayout(int position) {
        return R.layout.widget_car_ctrl_4x2_item_wide;
    }
}
