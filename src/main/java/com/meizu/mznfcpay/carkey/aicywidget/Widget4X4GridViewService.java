/*
 * Grid-view service variant reporting widget type 2 and using the 4x4 item layout for every
 * position.
 */
package com.meizu.mznfcpay.carkey.aicywidget;

import com.meizu.mznfcpay.R;

public class Widget4X4GridViewService extends WidgetBaseGridViewService {
    @Override
    public int getWidgetType() {
        return 2;
    }

    @Override
    public int getWidgetLayout(int position) {
        return R.layout.widget_car_ctrl_4x4_item;
    }
}
