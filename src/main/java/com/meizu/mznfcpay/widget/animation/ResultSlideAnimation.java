/*
 * Animates a view's height from a start value by a signed delta, eased by a decelerate
 * interpolator. On each frame it writes the new height into the view's layout params and requests
 * layout.
 */
package com.meizu.mznfcpay.widget.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 结果滑动动画
 */

public class ResultSlideAnimation extends Animation {

    private final View target;
    private final int heightDelta;
    private final int startHeight;

    public ResultSlideAnimation(View target, int startHeight, int heightDelta) {
        this.target = target;
        this.heightDelta = heightDelta;
        this.startHeight = startHeight;

        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Height is linear in interpolated time: a start of 100 with a delta of -60 gives 70 at
        // 0.5 and 40 at 1.0; the int cast drops fractions.
        int target = (int) (startHeight + heightDelta * interpolatedTime);
        this.target.getLayoutParams().height = target;
        this.target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
