package com.meizu.mznfcpay.common.util;

import android.util.TypedValue;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Size conversions with the application's display metrics.
 */
public class DensityUtils2 {

    /** dp to whole pixels, rounded. */
    public static int dp2px(float dp) {
        // At density 3, 1.5 dp is 4.5 px, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                MeizuPayApp.getAppContext().getResources().getDisplayMetrics()));
    }

    /** A dimen resource in whole pixels. */
    public static int getDimenPx(int dimenResId) {
        // Rounds, and any nonzero size gives at least 1 px.
        return MeizuPayApp.getAppContext().getResources().getDimensionPixelSize(dimenResId);
    }
}
