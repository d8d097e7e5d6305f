/*
 * Stand-in for the maker's appcompat fork helper flyme.support.v7.util.DensityUtils (not served by any
 * registry): dp/px conversions from the display density (the platform's TypedValue rules).
 */
package flyme.support.v7.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DensityUtils {

    private DensityUtils() {
    }

    /** dp to px with the system display density. */
    public static int dp2px(float dp) {
        return toPx(Resources.getSystem().getDisplayMetrics(), dp);
    }

    /** dp to px with the context's display density. */
    public static int dp2px(Context context, float dp) {
        return toPx(context.getResources().getDisplayMetrics(), dp);
    }

    /** px to dp with the context's display density. */
    public static int px2dp(Context context, float px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    private static int toPx(DisplayMetrics metrics, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }
}
