/*
 * Classifies and parses colour ints: brightness is an integer weighted sum of the RGB channels,
 * lightness comes from HSV, and string parsing falls back to a default.
 */
package com.ixlelor.tools;

import android.graphics.Color;
import androidx.annotation.Nullable;

/**
 * 颜色工具类
 */
public class ColorUtil {

    /**
     * 判断颜色是否小于某个阀值
     * @param color 颜色值
     * @param brightness 明度 取值在 0-255 超过128 高明度 小于128 低明度
     * @return 小于阀值
     */
    public static boolean isBrightnessBelow(final int color, final int brightness) {
        return getBrightness(color) < brightness;
    }

    public static int getBrightness(final int color) {
        final int b = (color & 0x000000FF) >> 0;
        final int g = (color & 0x0000FF00) >> 8;
        final int r = (color & 0x00FF0000) >> 16;

        // The weights 38, 75 and 15 sum to 128, so shifting by 7 keeps the result in 0-255: white
        // gives 255, pure red 255*38>>7 = 75, pure green 149; alpha is masked out.
        return (r * 38 + g * 75 + b * 15) >> 7;
    }

    public static boolean isLightColor(final int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Light means saturation at most 0.5 and value at least 0.5.
        return hsv[1] <= 0.5D && hsv[2] >= 0.5D;
    }

    public static int parseColorOrDefault(@Nullable String color, int def) {
        int c = def;
        // Strings shorter than four characters, such as "red", return def; a "0x" prefix becomes
        // "#", so "0xFF0000" is parsed as "#FF0000", and any parse failure also returns def.
        if (color != null && color.length() >= 4) {
            try {
                if (color.startsWith("0x")){
                    color = "#" + color.substring(2);
                }
                c = Color.parseColor(color);
            } catch (Throwable ignore) {
            }
        }
        return c;
    }


}
