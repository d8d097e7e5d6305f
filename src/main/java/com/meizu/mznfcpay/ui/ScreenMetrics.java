/*
 * Holds screen and bar sizes plus the under-display fingerprint bounds in static fields that other
 * UI code reads. updateMetrics fills the display and bar fields from an Activity.
 * loadFingerprintBounds fills the fingerprint fields from dimension resources; it must run before
 * anything reads them, or they stay 0.
 */
package com.meizu.mznfcpay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.view.Display;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.util.ResourcesUtils;

public class ScreenMetrics {
    public static boolean hasNavigationBar;

    public static int screenWidth;
    public static int screenHeight;
    public static int statusBarHeight;
    public static int actionBarHeight;
    public static int navigationBarHeight;
    public static int contentHeight;
    public static int fingerprintX;
    public static int fingerprintY;
    public static int fingerprintWidth;
    public static int fingerprintHeight;

    public static void updateMetrics(Activity activity) {
        try {
            // measureDisplay must run first, since contentHeight uses the screenHeight and
            // navigationBarHeight it sets. If a NullPointerException is thrown, the fields set so
            // far keep their new values and the rest keep their old ones.
            measureDisplay(activity);
            statusBarHeight = getStatusBarHeight(activity.getResources());
            actionBarHeight = getActionBarHeight(activity);
            contentHeight = screenHeight - statusBarHeight - actionBarHeight - navigationBarHeight;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Resources res) {
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the framework status_bar_height dimension by name.
        return res.getDimensionPixelSize(id);
    }

    public static int getActionBarHeight(Activity activity) {
        TypedArray attribute = activity.obtainStyledAttributes(new int[] {R.attr.actionBarSize});
        // A missing attribute yields 0; the float size is truncated toward zero.
        float ret = attribute.getDimension(0, 0);

        return (int) ret;
    }

    private static void measureDisplay(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        Point size = new Point();

        display.getSize(size);
        display.getRealSize(realSize);

        screenWidth = realSize.x;
        screenHeight = realSize.y;
        // The real size includes the navigation bar and the usable size does not; for example,
        // 2340 real and 2214 usable rows give 126, so hasNavigationBar is true.
        navigationBarHeight = realSize.y - size.y;
        hasNavigationBar = navigationBarHeight > 0;
    }

    public static void loadFingerprintBounds(Context context) {
        Resources resources = context.getResources();
        fingerprintX = resources.getDimensionPixelSize(ResourcesUtils.getDimenId(context, "under_glass_fp_x"));
        fingerprintY = resources.getDimensionPixelSize(ResourcesUtils.getDimenId(context, "under_glass_fp_y"));
        fingerprintWidth = resources.getDimensionPixelSize(ResourcesUtils.getDimenId(context, "under_glass_fp_width"));
        fingerprintHeight = resources.getDimensionPixelSize(ResourcesUtils.getDimenId(context, "under_glass_fp_height"));
    }
}
