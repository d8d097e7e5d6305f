/*
 * Plays frame-by-frame AnimationDrawable animations inside an image view. A FrameAnimator, created
 * lazily, holds the current AnimationDrawable. setAnimDrawable or setAnimResource must supply one
 * before startAnim can do anything. startAnim(int) does both steps in order.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.Keep;
import log.Logger2;
import applog.AppLogger;

@Keep
public class FramesAnimView extends AppCompatImageView {

    private static final String TAG = "FramesAnimView";

    private FrameAnimator mAnimation;

    public FramesAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * start and startLoop do nothing when no drawable is set or it is already running. stop acts
     * only while the drawable is running.
     */
    public class FrameAnimator {

        public AnimationDrawable drawable;

        public void start() {
            if (drawable != null) {
                Logger2.d(hashCode() + "-mAnimation onStart: ");
                startLoop();
            }
        }

        public void stop() {
            if (drawable != null && drawable.isRunning()) {
                Logger2.d(hashCode() + "-mAnimation onStop: ");
                this.drawable.stop();
            }
        }

        public void setDrawable(AnimationDrawable drawable) {
            this.drawable = drawable;
        }

        public final void startLoop() {
            if (drawable != null && !drawable.isRunning()) {
                Logger2.d(hashCode() + "-mAnimation startLoop: ");
                drawable.start();
            }
        }

    }

    private FrameAnimator getFramesAnimation() {
        if (mAnimation == null) {
            mAnimation = new FrameAnimator();
        }
        return mAnimation;
    }

    public void startAnim(int res) {
        final AppLogger logger = AppLogger.forTag(TAG);
        logger.info("on start animation");
        setAnimResource(res);
        startAnim();
    }

    public void startAnim() {
        final AppLogger logger = AppLogger.forTag(TAG);
        logger.info("on start animation");
        getFramesAnimation().start();
    }

    public void cancelAnim() {
        final AppLogger logger = AppLogger.forTag(TAG);
        logger.info("Cancel animation.");
        // The field is read directly rather than through getFramesAnimation, so cancelling before
        // any animation does not create an animator.
        FrameAnimator fAnim = this.mAnimation;
        if (fAnim != null) {
            fAnim.stop();
        }
    }

    public void setAnimDrawable(Drawable drawable) {
        setImageDrawable(drawable);
        if (drawable instanceof AnimationDrawable) {
            // getDrawable() is used so the animator controls the drawable actually installed on
            // the view. Other drawable types are displayed, but the animator keeps its earlier
            // AnimationDrawable.
            getFramesAnimation().setDrawable((AnimationDrawable) getDrawable());
        }
    }

    public void setAnimResource(int res) {
        setAnimDrawable(getContext().getDrawable(res));
    }
}
