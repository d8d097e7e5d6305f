/*
 * Coordinates the payment screen's panels: fingerprint verification, the payment code, the payment
 * result, the error page and a loading indicator. Each state method shows its panel, hides the
 * others and turns loading on or off, so callers change state by calling the method for the new
 * state alone. The panels come from the layout that contains this view and are found by id in
 * onFinishInflate. setListeners wires the owner's callbacks into the verification, code and error
 * panels.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.RequestManager;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.model.PayResultModel;
import com.meizu.mznfcpay.zxinglib.view.BarCodePresentView;
import com.meizu.mznfcpay.zxinglib.view.QRCodePresentView;

/**
 * <pre>
 *     desc   : 支付主页
 * </pre>
 */
public class PayAccountPayView extends FrameLayout {

    private FpVerifyView fpVerifyView;
    private PayAccountCodeView codePaymentView;
    private PayAccountPayResultView payResultView;
    private PayErrorView errorView;
    private View loadingView;

    public PayAccountPayView(Context context) {
        this(context, null);
    }

    public PayAccountPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayAccountPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * This view inflates nothing itself; the panels must be its XML children for onFinishInflate
     * to find them.
     */
    public PayAccountPayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fpVerifyView = findViewById(R.id.fp_verify_view);
        codePaymentView = findViewById(R.id.code_payment_view);
        payResultView = findViewById(R.id.pay_account_pay_result_view);
        errorView = findViewById(R.id.pay_error_view);
        loadingView = findViewById(R.id.pay_loading);
    }

    /**
     * Each verification state also hides the code, result and error panels; hiding the code panel
     * resets its shown state, so its isScanning becomes false.
     */
    public void onVerifyFinished(boolean fingerprintVerify) {
        fpVerifyView.setFingerprintMode(fingerprintVerify);
        setLoading(false);
        hideAllResults();
    }

    public void setPwdVerifyEnabled(boolean enabled) {
        fpVerifyView.setPwdVerifyEnabled(enabled);
    }

    public void showVerifying() {
        fpVerifyView.showTryAgain();
        setLoading(false);
        hideAllResults();
    }

    public void updateCountdown(long countdown, long requestCodeExpiredTime) {
        fpVerifyView.startLockoutCountdown(countdown, requestCodeExpiredTime);
        setLoading(false);
        hideAllResults();
    }

    public void showVerifyFailed() {
        fpVerifyView.showLockedOut();
        setLoading(false);
        hideAllResults();
    }

    /**
     * Loading hides the verification panel and all results, leaving only the indicator.
     */
    public void showLoading() {
        setLoading(true);
        fpVerifyView.hide();
        hideAllResults();
    }

    public void onFingerprintStart() {
        fpVerifyView.startFingerprint();
    }

    public void onFingerprintStop() {
        fpVerifyView.pauseFingerprint();
    }

    /**
     * Stops fingerprint listening and refreshes the bar code without changing which panel is
     * visible.
     */
    public void resetPayViews() {
        fpVerifyView.stopFingerprint();
        codePaymentView.refreshBarCode();
    }

    /**
     * Shows the result first, then hides every other panel, including the code panel.
     */
    public void showPayResult(PayResultModel resultModel) {
        payResultView.showResult(resultModel);
        setLoading(false);
        fpVerifyView.hide();
        errorView.hide();
        codePaymentView.hide();
    }

    public void showPayCode(String code, String channelName, String logoUrl){
        fpVerifyView.hide();
        setLoading(false);
        codePaymentView.showCode(code, channelName, logoUrl);
        payResultView.hide();
        errorView.hide();
    }

    /**
     * isSecondError selects the auth-expired message with the retry-login action; otherwise the
     * network-error message with retry-now is shown. The retry button is always enabled.
     */
    public void showPayError(String error, boolean isSecondError) {
        fpVerifyView.hide();
        codePaymentView.hide();
        payResultView.hide();
        setLoading(false);
        String errMsg = isSecondError? getResources().getString(R.string.error_auth_expire):
                getResources().getString(R.string.err_msg_network_error);
        String retryMsg = isSecondError? getResources().getString(R.string.retry_login) :
                getResources().getString(R.string.retry_now);
        errorView.showErrorWithRetry(errMsg, retryMsg, true);
    }

    public void setListeners(FpVerifyView.PayViewListener payViewListener,
                             PayAccountCodeView.EventListener codePaymentViewListener, PayErrorView.ErrorListener errorListener) {
        fpVerifyView.setPayViewListener(payViewListener);
        codePaymentView.setEventListener(codePaymentViewListener);
        errorView.setErrorListener(errorListener);
    }

    private void hideAllResults() {
        codePaymentView.hide();
        payResultView.hide();
        errorView.hide();
    }

    /**
     * Returns null when the layout has no code_payment_view child.
     */
    public QRCodePresentView getQrCodeView() {
        return codePaymentView != null ? codePaymentView.getQrCodeView() :null;
    }

    public BarCodePresentView getBarCodeView() {
        return codePaymentView != null ? codePaymentView.getBarCodeView() : null;
    }

    public void setSwitchChannelEnabled(boolean enabled) {
        if (codePaymentView != null) {
            codePaymentView.setSwitchChannelEnabled(enabled);
        }
    }

    public void setGlideRequestManager(RequestManager glideRequestManager) {
        if (codePaymentView != null) {
            codePaymentView.setGlideRequestManager(glideRequestManager);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the indicator takes no space while off.
     */
    private void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading? VISIBLE: GONE);
    }
}
