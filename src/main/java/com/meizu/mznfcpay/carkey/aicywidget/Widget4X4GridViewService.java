package com.meizu.mznfcpay.carkey.aicywidget;

/**
 * Grid service for widget type 2.
 */
public class Widget4X4GridViewService extends WidgetBaseGridViewService {
    @Override
    public int getWidgetType() {
        return 2;
    }

    @Override
    public int getWidgetLayout(int position) {
        return 2131493030;
    }
}
