/*
 * Stand-in for the maker's common-widget helper com.meizu.common.util.WindowUtils (not served by any
 * registry): colours the status and navigation bars and picks dark or light icons on them, through the
 * platform Window API.
 */
package com.meizu.common.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class WindowUtils {

    private WindowUtils() {
    }

    public static void applyColor(Window window, int color) {
        if (window == null) {
            return;
        }
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    /** Dark icons suit light bars. */
    public static void applyStyle(Window window, boolean darkStatusBarIcons, boolean darkNavigationBarIcons) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = darkStatusBarIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = darkNavigationBarIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
