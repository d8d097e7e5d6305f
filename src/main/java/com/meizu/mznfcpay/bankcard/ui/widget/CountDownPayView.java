/*
 * An image view that plays an animated resource loaded through Glide and draws a countdown ring
 * around it. startAnim runs an ObjectAnimator on the "angle" property from 0 to 360, which calls
 * setAngle and redraws the view on every frame. onDraw splits the circle at the top into a blue
 * remaining arc and a grey elapsed arc. @Keep stops shrinking tools from removing or renaming
 * setAngle, which the animator finds by name.
 */
package com.meizu.mznfcpay.bankcard.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.common.log.Logger;

@Keep
public class CountDownPayView extends AppCompatImageView {

    private static final String TAG = "CountDownPayView";
    /**
     * In dp; init multiplies it by the screen density, so 3 at density 3.0 gives a 9 px stroke.
     */
    private static final float DEFAULT_CIRCLE_WIDTH = 3f;
    private ObjectAnimator mCountDownAnimator;
    private float mCurAngle = 0;
    private float mStrokeWidth;
    private Paint mLoadPaint;
    private Paint mBgPaint;
    private DrawableImageViewTarget mPayAnimView;

    public CountDownPayView(Context context) {
        this(context, null);
    }

    public CountDownPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPayAnimView = new DrawableImageViewTarget(this);
        mStrokeWidth = DEFAULT_CIRCLE_WIDTH * getResources().getDisplayMetrics().density;
        mLoadPaint = new Paint();
        mLoadPaint.setAntiAlias(true);
        mLoadPaint.setColor(getResources().getColor(R.color.mz_theme_color_blue));
        mLoadPaint.setStyle(Paint.Style.STROKE);
        mLoadPaint.setStrokeWidth(mStrokeWidth);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(getResources().getColor(R.color.divider_gray));
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mStrokeWidth);

        // Glide draws into the target wrapped around this view; startAnim and cancelAnim call its
        // onStart and onStop to play or stop the animated image.
        Glide.with(getContext())
                .load(R.raw.bank_card_nfc_pay)
                .into(mPayAnimView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The oval is inset by half the stroke width so the stroke stays inside the view. The blue
        // arc starts at 12 o'clock (-90) and sweeps 360 - angle clockwise; at angle 90 it ends at
        // 180, which is 9 o'clock.
        canvas.drawArc(mStrokeWidth / 2,
                mStrokeWidth / 2,
                getMeasuredWidth() - mStrokeWidth / 2,
                getMeasuredHeight() - mStrokeWidth / 2,
                -90,
                360 - mCurAngle,
                false,
                mLoadPaint);
        // The grey arc starts at 270 - angle and sweeps angle, ending at 12 o'clock. At angle 90
        // it covers 180 to 270, so the two arcs always close the circle.
        canvas.drawArc(mStrokeWidth / 2,
                mStrokeWidth / 2,
                getMeasuredWidth() - mStrokeWidth / 2,
                getMeasuredHeight() - mStrokeWidth / 2,
                270 - mCurAngle,
                mCurAngle,
                false,
                mBgPaint);
    }

    /**
     * Must stay public and keep this name, because the animator looks up "angle" by reflection.
     */
    public void setAngle(float angle) {
        mCurAngle = angle;
        invalidate();
    }

    public void startAnim(long duration) {
        Logger.forTag(TAG).debug("on start animation");

        // Cancels an earlier animator so that two animators don't both write the angle.
        if (mCountDownAnimator != null){
            mCountDownAnimator.cancel();
        }
        // The angle rises linearly in time from 0 to 360 over the duration; 60000 ms gives about 6
        // degrees, one sixtieth of the ring, per second.
        mCountDownAnimator = ObjectAnimator.ofFloat(this, "angle", 0, 360);
        mCountDownAnimator.setDuration(duration);
        mCountDownAnimator.start();
        if (mPayAnimView != null){
            mPayAnimView.onStart();
        }
    }

    public void cancelAnim() {
        Logger.forTag(TAG).debug("Cancel animation.");
        // Cancelling leaves the ring at its current angle; the GIF target is stopped whether or
        // not the animator was running.
        if (mCountDownAnimator != null && mCountDownAnimator.isRunning()){
            mCountDownAnimator.cancel();
        }
        if (mPayAnimView != null){
            mPayAnimView.onStop();
        }
    }
}
