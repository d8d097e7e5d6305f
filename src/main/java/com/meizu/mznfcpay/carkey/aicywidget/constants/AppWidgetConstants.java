/*
 * Integer codes for app install or update events and home-screen widget size types, kept by the
 * Keep annotation so shrinking tools leave them.
 */
package com.meizu.mznfcpay.carkey.aicywidget.constants;

import androidx.annotation.Keep;

@Keep
public interface AppWidgetConstants {
    public static final int APP_INSTALL = 1;
    /**
     * Shifting 1 left by one gives 2, a bit distinct from APP_INSTALL's 1.
     */
    public static final int APP_UPDATE = 1 << 1;

    /** 4×2 */
    public static final int WIDGET_TYPE_4X2 = 1;
    /** 4×4 */
    public static final int WIDGET_TYPE_4X4 = 1 << 1;
    /** 4x2 wide */
    public static final int WIDGET_TYPE_4X2_WIDE = 1 << 1 | (1 << 1 | 1);
    /** 4×4 wide */
    public static final int WIDGET_TYPE_4X4_WIDE = 1 << 2;
}
