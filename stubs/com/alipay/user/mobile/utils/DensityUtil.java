// Stand-in for the login SDK's com.alipay.user.mobile.utils.DensityUtil: px/sp conversion and the
// font-size gears (gear 1 is the standard size; each gear above it adds 10%, gears below 1 keep the
// standard size).
package com.alipay.user.mobile.utils;

import android.content.Context;

public class DensityUtil {
    private static final float EPSILON = 0.01f;

    public static float px2sp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return scaledDensity > 0 ? px / scaledDensity : px;
    }

    /** The sp size that the given gear makes of a standard sp size. */
    public static float getTextSize(float standardSp, int gear) {
        return gear <= 1 ? standardSp : standardSp * (1f + 0.1f * (gear - 1));
    }

    public static boolean isValueEqule(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
