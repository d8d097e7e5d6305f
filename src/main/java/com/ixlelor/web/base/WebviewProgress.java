/*
 * A ProgressBar that smooths page-load progress: increases of 5 or more are tweened with a
 * decelerating animation, smaller changes or decreases are set directly, and values that arrive
 * during a tween are held in the progress field and replayed when it ends. A value of 100 or more
 * starts a 1.5 second linear fade, after which the bar is reset to 0, hidden and made opaque
 * again. The animating and hidePending flags are shared by setWebProgress and the animator
 * callbacks.
 */
package com.ixlelor.web.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

public class WebviewProgress extends ProgressBar {

    private int progress;
    private boolean animating;
    private int lastProgress;
    private boolean hidePending;
    private ObjectAnimator animator;

    public WebviewProgress(Context context) {
        super(context);
    }

    public WebviewProgress(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public WebviewProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWebProgress(int progress) {
        this.progress = progress;
        if(animating){
            return;
        }else{
            lastProgress = getProgress();
        }
        // hidePending ensures only one fade starts per load, even if 100 arrives repeatedly; the
        // progress update below still runs while the bar fades.
        if(progress >= 100 && !hidePending){
            hidePending = true;
            fadeOut();
        }
        int delta = progress - lastProgress;
        if(delta >= 5){
            animateProgress(progress);
        }else{
            setProgress(progress);
        }
    }

    private void animateProgress(final int target){
        animator = ObjectAnimator.ofInt(this, "progress", lastProgress, target);
        // The tween lasts 20 ms per point, so going from 10 to 60 takes 1000 ms.
        animator.setDuration((target - lastProgress) * 20);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                // If 70 and then 85 arrive during a tween to 60, only 85 is kept and replayed
                // here.
                if(WebviewProgress.this.progress != target){
                    setWebProgress(WebviewProgress.this.progress);
                }
            }
        });
        animator.start();
    }

    private void fadeOut(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1.0F, 0.0F);
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetProgress();
            }
        });
        anim.start();
    }
    private void resetProgress(){
        setProgress(0);
        setVisibility(GONE);
        setAlpha(1.0F);
        // Clearing the flag lets the next load fade out again.
        hidePending = false;
        animator = null;
    }


}
