/*
 * Draws a fingerprint as two stacked PathViews and, while active, loops a color animation.
 * animateColors draws the background path in full and animates the foreground path over 1000 ms;
 * 1160 ms later one reusable runnable switches to the other color pair, so idle and gray passes
 * alternate. start enables the loop and begins it, pause and suspend cancel the pending step,
 * resume restarts only between start and stop, and stop cancels and paints the final colors.
 * pendingRunnable both keeps a second loop from starting and is the handle used to cancel the
 * running one.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.eftimoff.androipathview.PathView;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.log.Logger;

public class FingerprintView extends FrameLayout {

    private PathView bgPathView;
    private PathView fgPathView;

    private PathInterpolator interpolator = new PathInterpolator(0.33f, 0.0f, 0.33f, 1.0f);
    /**
     * Bound to the main looper, so each animation step runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingRunnable;
    private boolean idleAfterAnimation = false;
    private boolean active = false;
    private boolean enabled = false;

    public FingerprintView(Context context) {
        this(context, null);

    }

    public FingerprintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerprintView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FingerprintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.pay_fingerprint_anim_view, this);
        bgPathView = findViewById(R.id.fingerprint_view_bg);
        fgPathView = findViewById(R.id.fingerprint_view_fg);
    }

    public void start() {
        enabled = true;
        active = true;
        startIdleAnimation();
    }

    public void stop() {
        active = false;
        cancelPendingAnimation();
        // A view with no size yet gets the final colors 50 ms later through its own message queue
        // instead of at once.
        if (getWidth() == 0 && getHeight() == 0){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFinalColors();
                }
            }, 50);
        } else {
            showFinalColors();
        }
    }

    public void resume() {
        // Both flags are needed: enabled is set only by start, and stop clears active, so resume
        // does nothing after stop until start runs again.
        if (enabled && active) {
            startIdleAnimation();
        }
    }

    public void pause() {
        if (enabled && active) {
            cancelPendingAnimation();
        }
    }

    public void suspend() {
        pause();
    }

    private void startIdleAnimation() {
        // A non-null pendingRunnable means a loop is already scheduled, so this never queues a
        // second one.
        if (pendingRunnable == null) {
            animateIdle();
        }
    }

    private void cancelPendingAnimation() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Cleared even when nothing was posted, so the next startIdleAnimation can begin a fresh
        // loop.
        pendingRunnable = null;
    }

    private void showFinalColors() {
        bgPathView.setPathColor(getResources().getColor(R.color.black_alpha30));
        bgPathView.setPercentage(1.0f);
        fgPathView.setPathColor(getResources().getColor(R.color.verify_fingerprint_color));
        fgPathView.setPercentage(1.0f);
    }

    private void animateIdle() {
        animateColors(R.color.black_alpha30, R.color.verify_fingerprint_color, false);
    }

    private void animateGray() {
        animateColors(R.color.verify_fingerprint_color, R.color.verify_fingerprint_color_gray, true);
    }

    private void animateColors(int colors1, int colors2, boolean next){
        bgPathView.setPathColor(getResources().getColor(colors1));
        bgPathView.setPercentage(1.0f);
        fgPathView.setPathColor(getResources().getColor(colors2));
        animatePath(fgPathView, 1.0f, 1000, interpolator);

        // Stored for the shared runnable: false, set by the idle pass, makes the next step gray;
        // true, set by the gray pass, makes it idle.
        idleAfterAnimation = next;
        if (pendingRunnable == null) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (idleAfterAnimation) {
                        animateIdle();
                    } else {
                        animateGray();
                    }
                }
            };
        }
        // 160 + 1000 = 1160 ms: the 1000 ms path animation plus a 160 ms pause before the next
        // pass; the same runnable object is reposted on each pass.
        handler.postDelayed(pendingRunnable, 160 + 1000);
    }

    /**
     * Sets the target percentage, configures the path animator's interpolator and duration, starts
     * it, and registers listeners that only log.
     */
    public static void animatePath(PathView pathView, float next, int duration, PathInterpolator interpolator) {
        pathView.setPercentage(next);
        pathView.getPathAnimator().interpolator(interpolator);
        pathView.getPathAnimator().duration(duration);
        pathView.getPathAnimator().start();
        pathView.getPathAnimator().listenerStart(new PathView.AnimatorBuilder.ListenerStart() {
            @Override
            public void onAnimationStart() {
                Logger.tag("Battery").info("On path animation start.");
            }
        });
        pathView.getPathAnimator().listenerEnd(new PathView.AnimatorBuilder.ListenerEnd() {
            @Override
            public void onAnimationEnd() {
                Logger.tag("Battery").info("On path animation end.");
            }
        });
    }
}
