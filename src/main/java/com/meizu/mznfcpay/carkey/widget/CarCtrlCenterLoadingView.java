/*
 * Draws a circular indeterminate spinner: a full background ring, an arc moving over it, and a
 * round dot at each end of the arc. An ObjectAnimator drives startAngle and sweepAngle through
 * their setters, and each setter invalidates so onDraw repaints with the new angles. Sizes and
 * colors are read from theme and style attributes at construction, when updateBounds also fixes
 * the arc rectangle. onDraw then translates the canvas to center that rectangle. The animator is
 * created when the view becomes visible and cancelled and discarded when the view or its window is
 * hidden.
 */
package com.meizu.mznfcpay.carkey.widget;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.LinearInterpolator;

import com.meizu.common.widget.LoadingView;
import com.meizu.mznfcpay.common.AppConfig;
import com.meizu.mznfcpay.util.ThemeUtils;
import com.elterix.net.R;

public class CarCtrlCenterLoadingView extends View {
    public Context context;
    public int themeColor;
    /**
     * 文字画笔
     **/
    public Paint textPaint = null;
    /**
     * 进度条画笔
     **/
    public Paint barPaint = null;
    /**
     * 进度条背景画笔
     **/
    public Paint barBackgroundPaint = null;
    /**
     * A fill paint copied from barPaint and used for the two end dots. setBarColor keeps its color
     * in step with the arc.
     */
    public Paint dotPaint = null;

    /**
     * 半径
     **/
    public float radius;

    /**
     * 旋转动画
     **/
    public Animator animator = null;

    /**
     * 动画时间设置
     **/
    public final long duration = 1760L;

    /**
     * 旋转基角度
     **/
    public float startAngle;

    /**
     * 旋转偏移角度
     **/
    public float sweepAngle;

    /**
     * 进度条宽度
     **/
    public float strokeWidth;

    /**
     * 实际圆心x坐标
     **/
    public float centerX;

    /**
     * 实际圆心y坐标
     **/
    public float centerY;

    /**
     * 绘制区域
     **/
    public RectF arcBounds = null;

    /**
     * 进度条背景颜色和进度条颜色
     **/
    public int barBackgroundColor;
    /**
     * barColor paints the moving arc and dots, and barBackgroundColor paints the full ring. When
     * the two are equal, onDraw fades the ring.
     */
    public int barColor;

    /**
     * Draw 内进圆圈缩进数值
     **/
    public int strokeInset = 0;

    /**
     * 动画模式
     **/
    public int animationState = 1;

    public int getBarBackgroundColor() {
        return barBackgroundColor;
    }

    public int getBarColor() {
        return barColor;
    }

    /**
     * The animator sets these angle properties by name through setStartAngle and setSweepAngle, so
     * the names must keep matching.
     */
    public float getStartAngle() {
        return startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public CarCtrlCenterLoadingView(Context context) {
        this(context, null);
    }

    public CarCtrlCenterLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.MeizuCommon_LoadingViewStyle);
    }

    public CarCtrlCenterLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36.0F);

        // Theme colors give the defaults. The view's style attributes, read by index, may then
        // override radius, stroke width, both colors and animationState.
        TypedArray array = this.context.obtainStyledAttributes(com.meizu.mznfcpay.R.styleable.MZTheme);
        themeColor = array.getInt(11, 0xff00ff00);
        barColor = getForegroundThemeColor();
        barBackgroundColor = getBackgroundThemeColor();
        array.recycle();

        array = context.obtainStyledAttributes(attrs, com.meizu.mznfcpay.R.styleable.LoadingView, R.attr.MeizuCommon_LoadingStyle, 0);
        // The fallback sizes are raw pixels: radius 24 with stroke 10 normally, and radius 31 with
        // stroke 12 under the alternate theme or on a large device.
        radius = array.getDimension(5,
                !AppConfig.isAlternateTheme(context) && !AppConfig.isLargeDevice() ? 24.0F : 31.0F);
        strokeWidth = array.getDimension(7,
                !AppConfig.isAlternateTheme(context) && !AppConfig.isLargeDevice() ? 10.0F : 12.0F);
        barBackgroundColor = array.getColor(1, barBackgroundColor);
        barColor = array.getColor(3, barColor);
        // animationState decides whether onDraw draws the spinner at all. startSpinIfNeeded resets
        // it to 1.
        animationState = array.getInt(6, 1);
        array.recycle();

        this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barPaint.setAntiAlias(true);
        this.barPaint.setColor(barColor);
        this.barPaint.setStyle(Paint.Style.STROKE);
        // The copy carries over the bar color and anti-aliasing, and then fills instead of
        // stroking.
        dotPaint = new Paint(this.barPaint);
        dotPaint.setStyle(Paint.Style.FILL);

        this.barBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.barBackgroundPaint.setAntiAlias(true);
        this.barBackgroundPaint.setColor(barBackgroundColor);
        this.barBackgroundPaint.setStyle(Paint.Style.STROKE);

        // strokeInset is 0 here, so both strokes equal strokeWidth.
        barPaint.setStrokeWidth(strokeWidth - strokeInset);
        barBackgroundPaint.setStrokeWidth(strokeWidth - strokeInset);

        // This is the only call to updateBounds, so the rectangle keeps the position, padding and
        // sizes as they are at construction.
        updateBounds();
    }

    private int getBackgroundThemeColor() {
        if (AppConfig.isAlternateTheme(context)) {
            return getResources().getColor(com.meizu.common.R.color.mc_warning);
        } else if (ThemeUtils.isFlymeTheme(context)) {
            return getResources().getColor(com.alnovia.common.R.color.Blue_1_flyme);
        } else {
            return getResources().getColor(R.color.Blue_1);
        }
    }

    private int getForegroundThemeColor() {
        if (AppConfig.isAlternateTheme(context)) {
            return getResources().getColor(com.meizu.common.R.color.mc_warning_disabled);
        } else if (ThemeUtils.isFlymeTheme(context)) {
            return getResources().getColor(com.alnovia.common.R.color.Blue_5_flyme);
        } else {
            return getResources().getColor(R.color.Blue_5);
        }
    }

    /**
     * startAngle climbs from -90 to 330 over the first half and from 330 to 630 over the second.
     * Since 630 is -90 plus 720, each cycle ends where the next one begins. At the same time the
     * sweep goes 0 to -144 and back to 0, so the arc stretches behind its head and then shrinks.
     * The cycle repeats without end every 1760 ms.
     */
    public final Animator createAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofKeyframe("startAngle",
                        Keyframe.ofFloat(0.0F, -90f),
                        Keyframe.ofFloat(0.5F, 330.0F),
                        Keyframe.ofFloat(1.0F, 630.0F)),
                PropertyValuesHolder.ofFloat("sweepAngle", 0.0F, 36 - 180, 0f));
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
        return animator;
    }

    /**
     * The ring is drawn from the top, then the arc, then a dot at each end of the arc. Dot
     * positions are measured from the right and bottom edges. At angle 0, cos is 1, so the dot
     * sits at (right, bottom - cy), the middle of the right edge. At 90 it sits at (right - cx,
     * bottom), the bottom center. Each dot's radius is half the stroke, which rounds off the arc
     * ends.
     */
    public final void drawProgress(Canvas canvas) {
        canvas.drawArc(arcBounds, -90.0F, 360, false, this.barBackgroundPaint);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, this.barPaint);
        float cx = arcBounds.width() / 2;
        float cy = arcBounds.height() / 2;
        float dotRadius = barPaint.getStrokeWidth() / 2;
        canvas.drawCircle(arcBounds.right - (float)(1 - Math.cos(Math.toRadians(startAngle))) * cx,
                arcBounds.bottom - (float)(1 - Math.sin(Math.toRadians(startAngle))) * cy,
                dotRadius, dotPaint);
        canvas.drawCircle(arcBounds.right - (float)(1 - Math.cos(Math.toRadians(sweepAngle + startAngle))) * cx,
                arcBounds.bottom - (float)(1 - Math.sin(Math.toRadians(sweepAngle + startAngle))) * cy,
                dotRadius, dotPaint);
    }

    /**
     * The center lies radius + strokeWidth (+ twice strokeInset) beyond the view's position and
     * padding, and the rectangle reaches radius plus half a stroke each way. Radius 24, stroke 10,
     * zero padding and position 0 give a center of 34 and bounds from 5 to 63.
     */
    public final void updateBounds() {
        centerX = getX() + getPaddingLeft()
                + radius + strokeInset*2 + strokeWidth;
        centerY = getY() + getPaddingTop()
                + radius + strokeInset*2 + strokeWidth;

        arcBounds = new RectF();
        arcBounds.left = (centerX - radius - strokeInset / 2)
                - strokeWidth / 2.0F;
        arcBounds.top = (centerY - radius - strokeInset / 2)
                - strokeWidth / 2.0F;
        arcBounds.right = (centerX + radius + strokeInset / 2)
                + strokeWidth / 2.0F;
        arcBounds.bottom = (centerY + radius + strokeInset / 2)
                + strokeWidth / 2.0F;
    }

    public void showSpinner() {
        startSpinIfNeeded();
    }

    /**
     * A new animator is started only when none is running, so repeated calls during a spin never
     * stack. Each start builds a fresh animator that begins again at -90.
     */
    public final void startSpinIfNeeded() {
        if (animator == null || !animator.isRunning()) {
            animationState = 1;
            animator = createAnimator();
            animator.start();
        }
    }

    /**
     * Clearing the reference lets the next startSpinIfNeeded build a fresh animator.
     */
    public void stopSpin() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The canvas is shifted by half the view size minus radius + strokeWidth. With zero
        // padding and position at construction, a center of 34 (radius 24, stroke 10) lands on the
        // view's middle.
        canvas.translate((float)(this.getWidth() / 2) - radius - strokeWidth,
                (float)(this.getHeight() / 2) - radius - strokeWidth);
        // If the colors matched, the arc would disappear into the ring, so the ring drops to alpha
        // 26 of 255.
        if (barColor == barBackgroundColor) {
            barBackgroundPaint.setAlpha(26);
        }
        // Any other state draws only what View's default drawing gives.
        if (animationState == 1) {
            drawProgress(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Accessibility services see this view reported under the common LoadingView class name.
        info.setClassName(LoadingView.class.getName());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size covers the diameter plus two strokes plus 4 pixels: radius 24 and stroke 10
        // give (24 + 10 + 2) * 2 = 72 before padding.
        int size = (int) ((radius + strokeWidth + 2.0F) * 2.0F);
        int width = getPaddingLeft() + getPaddingRight() + size;
        int height = size + (getPaddingTop() + getPaddingBottom());
        this.setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, 0), resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility hooks manage the animator only while animationState is 1.
        if (1 != animationState) return;

        if (visibility != VISIBLE) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        } else if (isShown()) {
            startSpinIfNeeded();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (1 != animationState) return;

        if (visibility != VISIBLE) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        } else if (isShown()) {
            startSpinIfNeeded();
        }
    }

    public void setBarBackgroundColor(int color) {
        // An unchanged color skips the redraw. postInvalidate lets this be called off the UI
        // thread.
        if (barBackgroundPaint != null && barBackgroundPaint.getColor() != color) {
            barBackgroundPaint.setColor(color);
            barBackgroundColor = color;
            this.postInvalidate();
        }
    }

    public void setBarColor(int color) {
        // dotPaint follows the bar color so the end dots match the arc.
        if (barPaint != null && barPaint.getColor() != color) {
            barPaint.setColor(color);
            dotPaint.setColor(color);
            barColor = color;
            this.postInvalidate();
        }
    }

    /**
     * Called by the animator on every frame, and invalidate schedules the repaint.
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            startSpinIfNeeded();
        } else if (visibility == INVISIBLE || visibility == GONE) {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }
    }
}
