package com.meizu.flyme.palette;

import androidx.palette.graphics.Palette;

/**
 * Decides which colours may feed the palette. It keeps a colour only when it is not near-white,
 * not near-black and not a low-saturation skin tone.
 */
public class ColorFilter implements Palette.Filter {
    public static final ColorFilter INSTANCE = new ColorFilter();

    @Override
    public boolean isAllowed(int color, float[] hsl) {
        // hsl holds hue in degrees, then saturation and lightness in 0..1. Returning true keeps
        // the colour.
        return !(isWhite(hsl) || isBlack(hsl) || isSkinTone(hsl));
    }


    /**
     * @param hslColor HSL颜色数组（色相、饱和度、亮度）。
     * @return {@code true} if the color represents a color which should be ignored.
     */
    private boolean isBlack(float[] hslColor) {
        // Lightness 0.05 or below counts as black. Exactly 0.05 is rejected.
        return hslColor[2] <= 0.05f;
    }

    /**
     * @param hslColor HSL颜色数组（色相、饱和度、亮度）。
     * @return {@code true} if the color represents a color which should be ignored.
     */
    private boolean isWhite(float[] hslColor) {
        return hslColor[2] >= 0.95f;
    }

    /**
     * @param hslColor HSL颜色数组（色相、饱和度、亮度）。
     * @return {@code true} if the color represents a color which should be ignored.
     */
    private boolean isSkinTone(float[] hslColor) {
        // Hue must be 10 to 37 degrees with saturation at most 0.3. For example, hue 20 with
        // saturation 0.35 is kept.
        return hslColor[0] >= 10.0f
                && hslColor[0] <= 37.0f
                && hslColor[1] <= 0.3f;
    }
}
