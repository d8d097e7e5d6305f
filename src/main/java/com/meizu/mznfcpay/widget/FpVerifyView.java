/*
 * Shows either a fingerprint prompt or a password prompt and reports password clicks and the end
 * of a lockout to a PayViewListener. The layout is chosen once in the constructor: when the
 * under-glass fingerprint check is true, fingerprint bounds are loaded and an under-glass layout
 * is used in which the animated FingerprintView is kept invisible and never started.
 * setFingerprintMode picks the prompt and makes the panel visible. showTryAgain, showLockedOut,
 * startLockoutCountdown and showResult stop the animation and rewrite the prompt text; the first
 * three do nothing outside fingerprint mode.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.MarginUtils;
import com.meizu.mznfcpay.ui.ScreenMetrics;
import com.meizu.mznfcpay.util.FlymeFeature;
import com.meizu.mznfcpay.util.MapEncoder;

public class FpVerifyView extends FrameLayout implements View.OnClickListener {

    private View pwdButton;
    private View fingerprintContainer;
    private View passwordContainer;
    private FingerprintView fingerprintView;
    private TextView verifyTv;
    private View verifyByPasswordView;

    private PayViewListener payViewListener;
    private boolean fingerprintMode = false;
    private CountDownTimer lockoutTimer;
    private boolean underGlass = false;

    public FpVerifyView(Context context) {
        this(context, null);
    }

    public FpVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FpVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FpVerifyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Read once, so every later branch on underGlass follows the layout inflated here.
        underGlass = FlymeFeature.INSTANCE.isShellUnderGlassFingerprint();
        if (underGlass) {
            ScreenMetrics.loadFingerprintBounds(context);
            inflater.inflate(R.layout.fp_verify_view_under_glass, this);
        } else {
            inflater.inflate(R.layout.fp_verify_view, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fingerprintContainer = findViewById(R.id.verify_fingerprint);
        fingerprintView = findViewById(R.id.fingerprint_view);
        verifyTv = findViewById(R.id.verify_tv);

        pwdButton = findViewById(R.id.btn_verify_by_password);
        pwdButton.setOnClickListener(this);
        passwordContainer = findViewById(R.id.verify_password);
        verifyByPasswordView = findViewById(R.id.verify_by_password);
        verifyByPasswordView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both password views lead to the same listener call.
        switch (v.getId()) {
            case R.id.btn_verify_by_password:
            case R.id.verify_by_password:
                if (payViewListener != null) {
                    payViewListener.onPasswordClick();
                }
                break;
        }
    }

    public void setFingerprintMode(boolean fingerprintMode) {
        this.fingerprintMode = fingerprintMode;
        // Any call makes the panel visible, undoing a previous hide().
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        if (this.fingerprintMode) {
            fingerprintContainer.setVisibility(VISIBLE);
            passwordContainer.setVisibility(GONE);
            // Under glass the animated view stays invisible and start() is skipped;
            // startFingerprint checks the same flag.
            if (underGlass) {
                fingerprintView.setVisibility(INVISIBLE);
            } else {
                MarginUtils.setPayViewTopMargin(fingerprintView);
                fingerprintView.setVisibility(VISIBLE);
                fingerprintView.start();
            }
            verifyTv.setText(R.string.verify_fingerprints);
        } else {
            fingerprintContainer.setVisibility(GONE);
            passwordContainer.setVisibility(VISIBLE);
        }
    }

    public void hide() {
        // Pause rather than stop keeps the FingerprintView active, so a later startFingerprint can
        // resume its loop.
        fingerprintView.pause();
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }
        setVisibility(GONE);
    }

    public void showTryAgain() {
        if (fingerprintMode) {
            fingerprintView.stop();
            verifyTv.setText(R.string.try_check_finger_again);
            shakeView(verifyTv);
        }
    }

    public void showLockedOut() {
        if (fingerprintMode) {
            fingerprintView.stop();
            verifyTv.setText(R.string.fp_lock_out_permanent);
        }
    }

    /**
     * A new countdown cancels any running one, so at most one lockout timer exists and ticks every
     * 1000 ms.
     */
    public void startLockoutCountdown(long lockoutTimeout, final long timeLimit) {
        if (fingerprintMode) {
            fingerprintView.stop();
            if (lockoutTimer != null) {
                lockoutTimer.cancel();
            }
            lockoutTimer = new CountDownTimer(lockoutTimeout, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows min(remaining, timeLimit) / 1000 with integer division; with
                    // lockoutTimeout 30000 and timeLimit 20000, 29990 ms left shows "20" and 15500
                    // ms left shows "15".
                    String seconds = "" + Math.min(millisUntilFinished, timeLimit) / 1000;
                    verifyTv.setText(getContext().getResources().getString(R.string.verify_later, seconds));
                }

                @Override
                public void onFinish() {
                    if (payViewListener != null) {
                        payViewListener.onLockoutFinished();
                    }
                    // Cleared after notifying the listener, so hide and stopFingerprint find no
                    // timer to cancel.
                    lockoutTimer = null;
                }
            };
            lockoutTimer.start();
        }
    }

    public void setPwdVerifyEnabled(boolean enabled) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // it is toggled.
        pwdButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void startFingerprint() {
        // Outside fingerprint mode, or under glass, the animation is never resumed.
        if (fingerprintMode && !underGlass) {
            fingerprintView.resume();
        }
    }

    public void pauseFingerprint() {
        fingerprintView.pause();
    }

    public void stopFingerprint() {
        // suspend only pauses, so this leaves the animation resumable, like hide() does.
        fingerprintView.suspend();
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }
    }

    public void setPayViewListener(PayViewListener payViewListener) {
        this.payViewListener = payViewListener;
    }

    public void shakeView(View view){
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.66f, 1.0f));
        animationSet.setRepeatMode(Animation.INFINITE);
        animationSet.setRepeatCount(0);

        // Each step moves by an absolute number of pixels; the offsets chain them back to back
        // over 0–90, 90–190, 190–310 and 310–470 ms.
        Animation animation1 = new TranslateAnimation(0, 21, 0, 0);
        Animation animation2 = new TranslateAnimation(0, -35, 0, 0);
        Animation animation3 = new TranslateAnimation(0, 22, 0, 0);
        Animation animation4 = new TranslateAnimation(0, -8, 0, 0);

        animation1.setDuration(90);
        animation2.setDuration(100);
        animation2.setStartOffset(90);
        animation3.setDuration(120);
        animation3.setStartOffset(90 + 100);
        animation4.setDuration(160);
        animation4.setStartOffset(90 + 100 + 120);

        animationSet.addAnimation(animation1);
        animationSet.addAnimation(animation2);
        animationSet.addAnimation(animation3);
        animationSet.addAnimation(animation4);

        view.startAnimation(animationSet);
    }

    public interface PayViewListener{
        void onPasswordClick();
        void onLockoutFinished();
    }

    /** After a fingerprint payment: the amount paid and the balance left, both in cents. */
    public void showResult(long amount, long balance) {
        fingerprintView.stop();
        // Amounts are narrowed to int before formatting, so they must fit in an int; unlike the
        // prompt methods above, this runs in either mode.
        verifyTv.setText(getResources().getString(R.string.fp_pay_result,
                MapEncoder.formatCentsAsYuan((int) amount), MapEncoder.formatCentsAsYuan((int) balance)));
    }
}
