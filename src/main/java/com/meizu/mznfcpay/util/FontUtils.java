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

    /**
     * Typeface for a font family name given by the home config (textFont), falling back to the
     * system default when the name is unknown.
     */
    public static Typeface getTypeface(String fontName) {
        return Typeface.create(fontName, Typeface.NORMAL);
    }
}
