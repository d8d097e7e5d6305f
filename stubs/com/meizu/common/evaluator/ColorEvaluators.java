/*
 * Stand-in for the maker's common-widget helper com.meizu.common.evaluator.ColorEvaluators (not served
 * by any registry): blends two ARGB colours, channel by channel (the platform's ArgbEvaluator).
 */
package com.meizu.common.evaluator;

import android.animation.ArgbEvaluator;

public final class ColorEvaluators {

    private static final ColorEvaluators INSTANCE = new ColorEvaluators();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    private ColorEvaluators() {
    }

    public static ColorEvaluators getInstance() {
        return INSTANCE;
    }

    /** The colour a fraction of the way from start (0) to end (1). */
    public int evaluate(float fraction, int startColor, int endColor) {
        return (Integer) argbEvaluator.evaluate(fraction, startColor, endColor);
    }
}
