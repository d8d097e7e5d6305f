package com.meizu.common.widget;

/**
 * Math helper functions.
 */
final class MathUtils {

    /**
     * Clamps a value between a minimum and maximum range.
     *
     * @param value the value to clamp
     * @param min   the minimum range (inclusive)
     * @param max   the maximum range (inclusive)
     */
    public static float clamp(float value, float min, float max) {
        // If min > max, values below min return min and the rest return max; NaN falls through
        // unchanged.
        return (value < min) ? min : (value > max) ? max : value;
    }
}
