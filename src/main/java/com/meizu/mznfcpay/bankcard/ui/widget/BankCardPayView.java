/*
 * Hosts the four panels of a bank-card payment screen: fingerprint verification, the close-to-pay
 * countdown, the payment-finished view and the error view. Each state method puts the fingerprint
 * panel into a mode or hides it, and hides the other panels. As a result, a new state replaces the
 * previous one, and the countdown animation stops whenever its panel is hidden. The child views
 * are looked up in onFinishInflate, so the methods only work on an instance inflated from a layout
 * that contains all four ids.
 */
package com.meizu.mznfcpay.bankcard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.widget.FpVerifyView;
import com.meizu.mznfcpay.widget.NfcPayFinishView;
import com.meizu.mznfcpay.widget.PayErrorView;

public class BankCardPayView extends FrameLayout {

    private FpVerifyView fpVerifyView;
    private CloseToPayView closeToPayView;
    private NfcPayFinishView nfcPayFinishView;
    private PayErrorView payErrorView;

    public BankCardPayView(Context context) {
        this(context, null);
    }

    public BankCardPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BankCardPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument FrameLayout constructor needs API 21 or later.
     */
    public BankCardPayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup returns null if the inflated layout lacks that id, and every state method
        // would then fail when it touches that panel.
        fpVerifyView  = findViewById(R.id.fp_verify_view);
        closeToPayView = findViewById(R.id.bc_pay_process_view);
        nfcPayFinishView = findViewById(R.id.bc_pay_result_view);
        payErrorView = findViewById(R.id.pay_error_view);
    }

    /**
     * The flag is passed straight to setFingerprintMode, while the other three panels are hidden
     * in either case.
     */
    public void showFpVerify(boolean showing) {
        fpVerifyView.setFingerprintMode(showing);
        closeToPayView.hideCountDown();
        nfcPayFinishView.hide();
        payErrorView.hide();
    }

    public void setPwdVerifyEnabled(boolean enabled) {
        fpVerifyView .setPwdVerifyEnabled(enabled);
    }

    public void showFpVerifying() {
        fpVerifyView.showTryAgain();
        closeToPayView.hideCountDown();
        nfcPayFinishView.hide();
        payErrorView.hide();
    }
    /**
     * Forwards the elapsed and total values to the fingerprint lockout countdown, and hides the
     * other panels while it runs.
     */
    public void updateFpVerify(long passed, long total) {
        fpVerifyView.startLockoutCountdown(passed, total);
        closeToPayView.hideCountDown();
        nfcPayFinishView.hide();
        payErrorView.hide();
    }

    public void resetFpVerify() {
        fpVerifyView.showLockedOut();
        closeToPayView.hideCountDown();
        nfcPayFinishView.hide();
        payErrorView.hide();
    }

    /**
     * Calls startFingerprint without touching the other panels.
     */
    public void cancelFpVerify() {
        fpVerifyView.startFingerprint();
    }

    /**
     * Pauses both animations but hides nothing, unlike the state methods.
     */
    public void stopPayAnimation(){
        fpVerifyView.pauseFingerprint();
        closeToPayView.cancelCountDown();
    }

    public void showCloseToPay() {
        fpVerifyView.hide();
        closeToPayView.showCountDown();
        nfcPayFinishView.hide();
        payErrorView.hide();
    }

    public void showPayFinish() {
        fpVerifyView.hide();
        closeToPayView.hideCountDown();
        nfcPayFinishView.show();
        payErrorView.hide();
    }

    public void showPayError(PayErrorView.ErrorListener listener) {
        fpVerifyView.hide();
        closeToPayView.hideCountDown();
        nfcPayFinishView.hide();
        // The listener is set before showError, so a tap on the retry button reaches the current
        // caller.
        payErrorView.setErrorListener(listener);
        payErrorView.showError(
                getResources().getString(R.string.set_default_card_error),
                getResources().getString(R.string.retry));
    }

    /**
     * Only stops fingerprint and hides the countdown; the finish and error panels are left as they
     * were.
     */
    public void showPwdVerify() {
        fpVerifyView.stopFingerprint();
        closeToPayView.hideCountDown();
    }

    public void setPayViewListener(FpVerifyView.PayViewListener listener){
        fpVerifyView.setPayViewListener(listener);
    }


}
