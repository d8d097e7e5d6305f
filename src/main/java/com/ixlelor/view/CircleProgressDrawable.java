/*
 * Draws a spinner arc that a repeating ValueAnimator drives. Each frame of the 0-to-1, 1200 ms
 * linear animation calls setProgress, which turns the fraction into a start angle and a signed
 * sweep, then invalidateSelf, after which draw strokes that arc inside the rectangle saved by
 * onBoundsChange. The running flag pairs start with stop: start restores paintColor and reattaches
 * the update listener, while stop and hide detach it and make the paint transparent, so a stopped
 * drawable shows nothing.
 */
package com.ixlelor.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.ixlelor.tools.DensityUtil2;

public class CircleProgressDrawable extends Drawable implements Animatable {
    private static final long ANIMATION_DURATION = 1200;
    private static final float BASE_SIZE = 12.5f;
    private static final float HALF_PROGRESS = 0.5f;
    private static final float FULL_PROGRESS = 1.0f;
    private static final float DEFAULT_SIZE_DP = 56.0f;
    private static final float HALF_PHASE = 0.5f;
    private static final float THREE_QUARTER_PHASE = 0.75f;
    private static final float FULL_CIRCLE_DEGREES = 360.0f;
    private static final Interpolator INTERPOLATOR = new LinearInterpolator();

    private final Context context;
    private float spareValue;
    private float spareOffset;
    private float insetOffset;

    /**
     * The drawing bounds.
     */
    protected final Rect bounds = new Rect();
    /**
     * Reused by every draw call; holds the saved bounds shrunk by strokeInset.
     */
    private RectF arcBounds = new RectF();

    private final Paint paint = new Paint();
    private ValueAnimator animator;
    private AnimatorUpdateListener updateListener;

    /**
     * A default of 1 is half of the 2-pixel stroke width set in initPaint, so the centered stroke
     * stays inside the bounds.
     */
    private float strokeInset = 1.0f;
    private float initialStartAngle = -90.0f;
    private float baseAngle = -90.0f;
    private float minStrokeWidth;
    private float sweepAngle;
    private float endAngle = 270.0f;
    private float startAngle = 315.0f;
    private boolean running = false;
    /**
     * Color that start() puts back after stop or hide made the paint transparent.
     */
    private int paintColor;

    public CircleProgressDrawable(Context context) {
        this.context = context;
        init();
    }

    /**
     * 设置画笔为浅蓝色
     */
    public void setDefaultColor() {
        // Only the paint changes, not paintColor, so the next start() returns to whatever
        // paintColor holds.
        paint.setColor(-4137473);
        invalidateSelf();
    }

    /**
     * 设置画笔为浅灰色
     */
    public void setDimmedColor() {
        paintColor = -2236188;
        paint.setColor(paintColor);
        invalidateSelf();
    }

    /**
     * 设置画笔颜色
     * @param paintColor
     */
    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        // No invalidateSelf here, so the new color shows on the next redraw, such as the next
        // animation frame.
        paint.setColor(paintColor);
    }

    /**
     * 根据动画进度计算圆弧的起止角度
     * @param deg
     */
    public void setProgress(float deg) {
        // deg is the animation fraction from 0 to 1, and the linear interpolator returns its input
        // unchanged. In the first half the head moves from -90 to 90 while the end stays at -90:
        // at 0.25, startAngle = -90 + 180 * 0.5 = 0 and the sweep is -90 - 0 = -90, drawn
        // counter-clockwise.
        if (deg <= HALF_PROGRESS) {
            startAngle = baseAngle + 180 * INTERPOLATOR.getInterpolation(deg / HALF_PROGRESS);
            endAngle = initialStartAngle;
        }

        // Here t = (deg - 0.5) / 0.5 lies in (0, 0.5]; start goes from 90 to 180 and end from -90
        // to 90, so at 0.75 start is 180, end 90 and the sweep -90.
        if (deg > HALF_PROGRESS && deg <=  THREE_QUARTER_PHASE) {
            startAngle = 90 + 180 * INTERPOLATOR.getInterpolation((deg - HALF_PROGRESS) / HALF_PROGRESS);
            endAngle = baseAngle + 360 * INTERPOLATOR.getInterpolation((deg - HALF_PROGRESS) / HALF_PROGRESS);
        }

        // At exactly 0.75 this block also runs and gives the same 180 and 90, so the phases join.
        // From there start grows toward 315 but is pinned at 270 above 0.91, while end reaches 270
        // at 1.0; at 0.92 the sweep is (-90 + 302.4) - 270 = -57.6.
        if (deg >= THREE_QUARTER_PHASE) {
            startAngle = 45 + 270 * INTERPOLATOR.getInterpolation((deg - HALF_PROGRESS) / HALF_PROGRESS);
            if (deg > 0.91f) {
                startAngle = 270;
            }
            endAngle = baseAngle + (360 * INTERPOLATOR.getInterpolation((deg - HALF_PROGRESS) / HALF_PROGRESS));
        }

        // When start and end coincide, as at deg 1.0 where both are 270, the previous sweep is
        // kept instead of becoming zero.
        if (Math.abs(endAngle - startAngle) > 0) {
            sweepAngle = endAngle - startAngle;
        }
    }

    /**
     * A zero sweep makes draw skip the arc until the next setProgress call.
     */
    private void resetAngles() {
        initialStartAngle = -90.0f;
        baseAngle = -90.0f;
        sweepAngle = 0;
        endAngle = 270;
        startAngle = 270;
    }

    private void init() {
        // Created once and reused, because start() reattaches this listener after stop() or hide()
        // removed all update listeners.
        if (updateListener == null) {
            updateListener = new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator va) {
                    setProgress((float) va.getAnimatedValue());
                    invalidateSelf();
                }
            };
        }
        createAnimator();
        initPaint();
        minStrokeWidth = DensityUtil2.dpToPx(context, 0.5f);
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        // 填充方式 绘制空心圆
        paint.setStyle(Paint.Style.STROKE);
        // 三种style属性。Cap.BUTT（尖头） Cap.ROUND(圆头) Cap.SQUARE(方头) 是让画笔绘制在画的开始位置或者终点加上效果 默认是 BUTT
        paint.setStrokeCap(Paint.Cap.ROUND);
        paintColor = -13791489;
        paint.setColor(paintColor);
    }

    private void updateStrokeInset(float width, float height) {
        float minEdge = Math.min(width, height);
        float insetDiameter = minEdge / 2.0f - insetOffset;
        float minInset = (float) Math.ceil(minStrokeWidth / 2.0f);
        if (insetDiameter < minInset) {
            insetDiameter = minInset;
        }
        strokeInset = insetDiameter;
    }

    @Override
    public void draw(Canvas canvas) {
        arcBounds.set(bounds);
        arcBounds.inset(strokeInset, strokeInset);

        // Nothing is drawn for empty bounds or a zero sweep, which is the state resetAngles
        // leaves.
        if (!getBounds().isEmpty()) {
            if (sweepAngle != 0) {
                // useCenter false with a STROKE paint draws only the curved line; a negative sweep
                // runs counter-clockwise from startAngle.
                canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
            }

        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Copied because draw reads this field, not getBounds(), for the arc rectangle.
        this.bounds.set(bounds);
    }

    @Override
    public void start() {
        // A second start() while running is ignored, so the listener is not added twice.
        if (running) {
            return;
        }
        running = true;
        // Undoes the transparent paint that stop() and hide() leave behind.
        paint.setColor(paintColor);
        resetAngles();
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            // Update listeners go before end(), since end() jumps to the final value and would
            // otherwise push one more setProgress frame.
            animator.removeAllUpdateListeners();
            paint.setColor(Color.TRANSPARENT);
            resetAngles();
            invalidateSelf();
            animator.end();
            animator.removeAllListeners();
        }
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    private void createAnimator() {
        // Runs from 0 to 1 forever, restarting each cycle, so setProgress sees the fraction climb
        // from 0 to 1 every 1200 ms.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setDuration(ANIMATION_DURATION);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                paint.setColor(Color.TRANSPARENT);
                resetAngles();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each cycle begins from the reset angles, so the arc left at the end of the last
                // cycle does not carry over.
                resetAngles();
            }
        });
    }

    /**
     * 隐藏动画
     */
    public void hide() {
        // Clears running, so a later start() call restarts the animation.
        running = false;
        paint.setColor(Color.TRANSPARENT);
        animator.end();
        // Removed after end() so its last update still redraws the now transparent arc.
        animator.removeAllUpdateListeners();
    }
}
