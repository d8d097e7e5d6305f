/*
 * Stand-in for the maker's appcompat fork helper flyme.support.v7.util.NavigationBarUtils (not served by any
 * registry): sets the navigation bar colour and light/dark icons through the platform Window API.
 */
package flyme.support.v7.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class NavigationBarUtils {

    private NavigationBarUtils() {
    }

    public static void setNavigationBarColor(Window window, int color) {
        if (window != null) {
            window.setNavigationBarColor(color);
        }
    }

    /** Dark icons suit a light navigation bar. */
    public static void setDarkNavigationBarIcons(Window window, boolean dark) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
