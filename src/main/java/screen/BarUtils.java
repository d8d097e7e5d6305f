package screen;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Heights of the system's status bar and of the action bar, as the screen's theme and the
 * system resources give them.
 */
public final class BarUtils {
    private BarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        return com.meizu.mznfcpay.ui.ScreenMetrics.getStatusBarHeight(context.getResources());
    }

    public static int getActionBarHeight(Context context) {
        // Reads the theme's action bar size. Returns 0 when the theme does not set it.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        try {
            return a.getDimensionPixelSize(0, 0);
        } finally {
            // The typed array must be recycled even when the read throws.
            a.recycle();
        }
    }
}
