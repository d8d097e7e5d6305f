/*
 * Draws a success mark: a full circle outline, then a check mark drawn stroke by stroke.
 * playAnimation runs two animators in sequence, first fading the paint alpha from 0 to 255, then
 * moving progress from 0 to 1. onDraw reads these fields, and the check appears only after the
 * second animator has started. The check's three corner points are fixed fractions of the measured
 * size.
 */
package com.meizu.mznfcpay.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.widget.geometry.LineSegment;

public class PayResultAnimView extends View {
    private LineSegment firstSegment;
    private LineSegment secondSegment;
    private PointF startPoint;
    private PointF midPoint;
    private PointF endPoint;
    private PointF currentPoint = new PointF();
    private float strokeWidth;
    private Paint paint;
    /**
     * Runs from 0 to 1 and is set through setValue by the "value" animator; it sets how far along
     * x the check's tip has moved.
     */
    private float progress;
    /**
     * Stays false until the second animator's first update, so the fade shows the circle alone.
     */
    private boolean tailDrawn;
    private AnimatorSet animatorSet;

    public PayResultAnimView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public PayResultAnimView(Context context) {
        this(context, null);
    }

    public PayResultAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayResultAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void initPaint() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Three density-independent pixels; for example, density 2 gives a 6 px stroke.
        strokeWidth = displayMetrics.density * 3;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.mz_theme_color_blue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircle(canvas);
        if (tailDrawn) {
            drawCheck(canvas);
        }
    }

    /**
     * Insets the oval by half the stroke width so the stroke stays inside the view's bounds; with
     * a 6 px stroke the oval runs from 3 to the size minus 3.
     */
    private void drawCircle(Canvas canvas) {
        canvas.drawArc(strokeWidth / 2, strokeWidth / 2, getMeasuredWidth() - strokeWidth / 2,
                getMeasuredHeight() - strokeWidth / 2, 0, 360, false, paint);
    }

    private void drawCheck(Canvas canvas) {
        // The points are computed on the first check draw from the measured size and reused
        // afterwards. For a 100 by 100 view they are start (27.5, 50), corner (44.5, 66) and end
        // (73.5, 34.5).
        if (startPoint == null) {
            float h = getMeasuredHeight();
            float w = getMeasuredWidth();
            startPoint = new PointF(w * 0.275f, h / 2f);
            midPoint = new PointF(w * 0.445f, h * 0.66f);
            endPoint = new PointF(w * 0.735f, h * 0.345f);
            this.currentPoint = new PointF(startPoint.x, startPoint.y);
            firstSegment = LineSegment.of(startPoint, midPoint);
            secondSegment = LineSegment.of(midPoint, endPoint);
        }
        // The tip's x moves linearly with progress from start to end; up to the corner's x it lies
        // on the first segment, and past it the whole first stroke is drawn plus part of the
        // second. Progress 0.5 in a 100 px view gives x 50.5, which is past 44.5, so the second
        // branch runs.
        currentPoint.x = interpolateX();
        if (currentPoint.x <= midPoint.x) {
            currentPoint.y = firstSegment.yForX(currentPoint.x);
            drawLine(canvas, startPoint, currentPoint, paint);
        } else {
            currentPoint.y = secondSegment.yForX(currentPoint.x);

            drawLine(canvas, startPoint, midPoint, paint);

            drawLine(canvas, midPoint, currentPoint, paint);
        }
    }

    private void drawLine(Canvas canvas, PointF pointF1, PointF pointF2, Paint paint) {
        canvas.drawLine(pointF1.x, pointF1.y, pointF2.x, pointF2.y, paint);
    }

    public void setValue(float progress) {
        this.progress = progress;
    }

    /**
     * The "alpha" int animator calls this setter by its name; it changes only the paint's alpha,
     * not the view's.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    private float interpolateX() {
        return startPoint.x + (endPoint.x - startPoint.x) * progress;
    }

    /**
     * A running set is cancelled first so two sets never drive the same fields at once. tailDrawn
     * is reset before start so a check from an earlier run is not drawn during the fade. The
     * timings are a 300 ms linear fade followed by a 600 ms decelerating stroke.
     */
    public void playAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        ObjectAnimator ani1 = ObjectAnimator.ofInt(this, "alpha", 0, 255);
        ani1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        ani1.setInterpolator(new LinearInterpolator());
        ani1.setDuration(300);
        ObjectAnimator ani2 = ObjectAnimator.ofFloat(this, "value", 0, 1);
        ani2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tailDrawn = true;
                invalidate();
            }
        });
        tailDrawn = false;
        ani2.setInterpolator(new DecelerateInterpolator());
        ani2.setDuration(600);
        animatorSet.playSequentially(ani1, ani2);
        animatorSet.start();
    }

    /**
     * Cancels only a set that is running; the fields keep their last values, so a later draw shows
     * the state the animation had reached.
     */
    public void stopAnimation() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }
}
