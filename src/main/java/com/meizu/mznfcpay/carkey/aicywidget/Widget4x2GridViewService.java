/*
 * Grid-view service variant reporting widget type 1 and using the 4x2 item layout for every
 * position.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import com.meizu.mznfcpay.R;

public class Widget4x2GridViewService extends WidgetBaseGridViewService {
    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    public int getWidgetLayout(int position) {
        return R.layout.widget_car_ctrl_4x2_item;
    }
}
