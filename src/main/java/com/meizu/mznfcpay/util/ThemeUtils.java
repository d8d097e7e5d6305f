package com.meizu.mznfcpay.util;

import androidx.core.content.ContextCompat;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * Colours of the app's theme.
 */
public class ThemeUtils {

    /** The theme's main colour (its accent). */
    public static int getThemeColor() {
        // Theme, text and accent colour are all the same resource, so changing theme_accent
        // changes all three.
        return getAccentColor();
    }

    public static int getAccentColor() {
        // getContext may be null before the app has started, and getColor cannot take a null
        // context.
        return ContextCompat.getColor(MeizuPayApp.getContext(), com.meizu.mznfcpay.R.color.theme_accent);
    }

    /** Colour of the texts and buttons drawn in the theme's colour (widgets). */
    public static int getTextColor() {
        return getAccentColor();
    }

    /** Icon shown beside a widget's button text. */
    public static int getButtonIcon(android.content.Context context) {
        // The same drawable is returned for any context.
        return com.meizu.mznfcpay.R.drawable.widget_find_car_icon;
    }

    /** Background of a control button that is on (the theme's colour). */
    public static int getIconColorRes(android.content.Context context) {
        return com.meizu.mznfcpay.R.drawable.icon_car_ctrl_item_bg_on;
    }

    /** The theme's colour as a resource id. */
    public static int getAccentColorRes(android.content.Context context) {
        return com.meizu.mznfcpay.R.color.theme_accent;
    }

    /**
     * The theme an activity of the given window style (4: popup / half screen) applies. The maker's
     * per-style theme variants are not part of this build, so the theme asked for stays.
     */
    public static int resolveTheme(int theme, int windowStyle) {
        // The window style has no effect on the result.
        return theme;
    }

    /** Whether the maker's own system theme is applied; its theme variants are not part of this build. */
    public static boolean isFlymeTheme(android.content.Context context) {
        // Always false, whatever the context.
        return false;
    }
}
