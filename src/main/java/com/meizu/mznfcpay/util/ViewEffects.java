package com.meizu.mznfcpay.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.view.View;

/**
 * Touch feedback for home page tiles: the view shrinks a little while pressed and springs back
 * when released, like the press-animated layouts.
 */
public class ViewEffects {
    private static final float PRESSED_SCALE = 0.95f;

    public static void apply(View view) {
        StateListAnimator animator = new StateListAnimator();
        // Pressing shrinks the view to 95% in 100 ms; releasing springs it back to 100% in 200 ms.
        animator.addState(new int[]{android.R.attr.state_pressed}, scaleTo(view, PRESSED_SCALE, 100));
        // The empty state set matches every state and the first matching entry wins, so it has to
        // stay last.
        animator.addState(new int[0], scaleTo(view, 1f, 200));
        // Replaces any state list animator the view already had, such as a button's elevation
        // change.
        view.setStateListAnimator(animator);
    }

    /**
     * Scales both axes together around the view's pivot, by default its center.
     */
    private static AnimatorSet scaleTo(View view, float scale, long duration) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        set.setDuration(duration);
        return set;
    }
}
