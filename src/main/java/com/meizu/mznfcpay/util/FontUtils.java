package com.meizu.mznfcpay.util;

import android.graphics.Typeface;

public class FontUtils {
    private static Typeface typeface;
    /**
     * The typeface is created once and cached. If the font name is unknown, the result falls back
     * to a system default.
     */
    public static Typeface getSfdinBoldTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("SFDIN-bold", Typeface.NORMAL);
        }
        return typeface;
    }

}
