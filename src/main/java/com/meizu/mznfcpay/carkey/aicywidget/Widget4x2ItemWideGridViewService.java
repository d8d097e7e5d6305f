package com.meizu.mznfcpay.carkey.aicywidget;

/**
 * Grid service for widget type 3.
 */
public class Widget4x2ItemWideGridViewService extends WidgetBaseGridViewService {
    @Override
    public int getWidgetType() {
        return 3;
    }

    @Override
    public int getWidgetLayout(int position) {
        return 2131493022;
    }
}
