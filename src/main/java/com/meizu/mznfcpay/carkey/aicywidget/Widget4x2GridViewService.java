package com.meizu.mznfcpay.carkey.aicywidget;

/**
 * Grid service for widget type 1.
 */
public class Widget4x2GridViewService extends WidgetBaseGridViewService {
    @Override
    public int getWidgetType() {
        return 1;
    }

    @Override
    public int getWidgetLayout(int position) {
        return 2131493023;
    }
}
