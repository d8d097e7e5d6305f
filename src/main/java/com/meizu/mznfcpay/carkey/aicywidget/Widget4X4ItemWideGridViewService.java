package com.meizu.mznfcpay.carkey.aicywidget;

/**
 * Grid service for widget type 4.
 */
public class Widget4X4ItemWideGridViewService extends WidgetBaseGridViewService {
    @Override
    public int getWidgetType() {
        return 4;
    }

    @Override
    public int getWidgetLayout(int position) {
        return 2131493029;
    }
}
