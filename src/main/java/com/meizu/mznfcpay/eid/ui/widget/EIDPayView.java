/*
 * Runs the eID payment panel by switching the visibility of its children: fingerprint or password
 * verification, the tap-to-pay countdown, the QR or barcode pay code, the result view and the
 * error view, with each show method hiding the views that should not be shown alongside its own.
 * fpVerifySuccess gates the toggle-on button and the NFC countdown. loadingAnimator and
 * qrHideAnimator mark pending show and hide animations, and isBusy combines them with the code
 * view's visibility so later calls leave a shown or animating code view alone. All children are
 * bound in onFinishInflate, so every other method needs inflation to have finished.
 */
package com.meizu.mznfcpay.eid.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.bankcard.ui.widget.CloseToPayView;
import com.meizu.mznfcpay.common.util.DebugFlags;
import com.meizu.mznfcpay.common.util.DensityUtils2;
import com.meizu.mznfcpay.event.PaymentQRCodeShowEvent;
import com.meizu.mznfcpay.widget.FpVerifyView;
import com.meizu.mznfcpay.widget.NfcPayFinishView;
import com.meizu.mznfcpay.widget.PayAccountCodeView;
import com.meizu.mznfcpay.widget.PayErrorView;
import com.meizu.mznfcpay.zxinglib.view.BarCodePresentView;
import com.meizu.mznfcpay.zxinglib.view.QRCodePresentView;
import com.elterix.net.R;

import com.meizu.mznfcpay.eid.ui.fragment.PayStatusUtils;

import log.Logger2;

import click.SingleClickListener;

import anim.AnimatorUtils;

public class EIDPayView extends FrameLayout {

    private static final String TAG = "EIDPayView";

    public FpVerifyView fpVerifyView;
    public CloseToPayView closeToPayView;
    public PayAccountCodeView payAccountCodeView;
    public TextView toggleOnView;
    public TextView updateButton;
    public NfcPayFinishView payFinishView;
    public PayErrorView payErrorView;

    /**
     * Set only through setFpVerifySuccess; while false, showToggleOnBtn hides the button instead
     * and showNfcPayView hides the countdown.
     */
    public boolean fpVerifySuccess;
    /**
     * Non-null while the show animation from showQRCodeView is pending; its end listener checks
     * for null to tell whether it was cancelled.
     */
    public Animator loadingAnimator;
    /**
     * Non-null while the animated exit from exitQRView is pending; cleared by its end listener or
     * by cancelQRHiding.
     */
    public Animator qrHideAnimator;

    public EIDPayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EIDPayView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public EIDPayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The message is built by callers even when logging is off; only the output is skipped.
     */
    public final void logDebug(String msg) {
        if (Logger2.enabled) {
            Logger2.debugArray(TAG, msg);
        }
    }

    public void setListeners(FpVerifyView.PayViewListener payViewListener, PayAccountCodeView.EventListener payCodeListener,
                             PayErrorView.ErrorListener errorListener) {
        fpVerifyView.setPayViewListener(payViewListener);
        payAccountCodeView.setEventListener(payCodeListener);
        payErrorView.setErrorListener(errorListener);
    }

    /**
     * Starts the lockout countdown with the given seconds and failure count, and hides the
     * countdown, code, result, error, toggle and loading state.
     */
    public void showFpVerifyError(long seconds, long failCount) {
        fpVerifyView.startLockoutCountdown(seconds, failCount);
        hidePayingView();
        setPayCodeState(false);
        payFinishView.hide();
        payErrorView.hide();
        hideToggleOnBtn();
        applyLoadingState(false);
    }

    public void setFpVerifySuccess(boolean fpVerifySuccess) {
        logDebug("setFpVerifySuccess: " + fpVerifySuccess);
        this.fpVerifySuccess = fpVerifySuccess;
    }

    @Deprecated
    public void setPayViewListener(FpVerifyView.PayViewListener payViewListener) {
        fpVerifyView.setPayViewListener(payViewListener);
    }

    public void setPwdVerifyEnabled(boolean enabled) {
        fpVerifyView.setPwdVerifyEnabled(enabled);
    }

    public void setUpdateBtnClickListener(OnClickListener updateBtnClickListener) {
        updateButton.setOnClickListener(updateBtnClickListener);
    }

    public void showPwdVerifyView() {
        fpVerifyView.setFingerprintMode(false);
        hidePayingView();
        setPayCodeState(false);
        payFinishView.hide();
        payErrorView.hide();
        hideToggleOnBtn();
        applyLoadingState(false);
    }

    /**
     * Posts the shown event, hides the toggle, makes the countdown view transparent and opens the
     * code view with status 1, which hides the prompt during the show animation.
     */
    public void showQRPayView() {
        PaymentQRCodeShowEvent.post(true);
        hideToggleOnBtn();
        closeToPayView.setAlpha(0.0f);
        showQRCodeView(1);
    }

    public void showNfcPayView(boolean show) {
        logDebug("showNfcPayView " + show);
        // The countdown appears only after fingerprint verification succeeded; the toggle button
        // comes back without fading unless a code view is shown or loading.
        if (show && fpVerifySuccess) {
            closeToPayView.showCountDown();
        } else {
            closeToPayView.hideCountDown();
        }
        fpVerifyView.hide();
        payFinishView.hide();
        payErrorView.hide();
        if (!isBusy()) {
            showToggleOnBtn(false);
        }
    }

    public void showVerifyView(boolean fingerprintMode) {
        logDebug("showVerifyView");
        fpVerifyView.setFingerprintMode(fingerprintMode);
        hidePayingView();
        setPayCodeState(false);
        payFinishView.hide();
        payErrorView.hide();
        hideToggleOnBtn();
        applyLoadingState(false);
        // Unlike the other verify methods, this also hides the update button.
        setUpdateVisible(false);
    }

    public void resetFpVerify() {
        fpVerifyView.showLockedOut();
    }

    public void resetCloseToPay() {
        fpVerifyView.startFingerprint();
        closeToPayView.cancelCountDown();
    }

    public BarCodePresentView getBarCodeView() {
        return payAccountCodeView.getBarCodeView();
    }

    public QRCodePresentView getQrCodeView() {
        return payAccountCodeView.getQrCodeView();
    }

    private Animator getLoadingAnimator() {
        return loadingAnimator;
    }

    /**
     * Only drops the reference; when the show animation ends, its listener finds null and does not
     * switch the code view into loading.
     */
    public final void cancelLoading() {
        logDebug("cancelLoading");
        if (loadingAnimator != null) {
            loadingAnimator = null;
        }
    }

    /**
     * Only drops the reference; the hide animation's end listener then skips resetting the code,
     * loading and toggle state.
     */
    public final void cancelQRHiding() {
        logDebug("cancelQRHiding");
        if (qrHideAnimator != null) {
            qrHideAnimator = null;
        }
    }

    public void destroyView() {
        logDebug("destroy");
        fpVerifyView.stopFingerprint();
        payAccountCodeView.hide();
        hidePayingView();
    }

    public void disableSwitchChannel() {
        payAccountCodeView.setSwitchChannelEnabled(false);
    }

    /**
     * Nothing changes while a pay result is showing. animated=true is the animated path, and its
     * end listener resets state only if it was not cancelled first.
     */
    public void exitQRView(boolean animated) {
        if (payFinishView.getVisibility() == View.VISIBLE) {
            logDebug("exitQRView break, mPayResultView.isShowing");
            return;
        }
        logDebug("exitQRView");

        // The non-animated path marks the code as no longer shown without posting an event and
        // puts the countdown view back at its resting position.
        if (!animated) {
            PaymentQRCodeShowEvent.setShown(false);
            closeToPayView.setTranslationY(0.0f);
            setPayCodeState(false);
            applyLoadingState(false);
        } else {
            PaymentQRCodeShowEvent.post(false);
            qrHideAnimator = AnimatorUtils.HideAnim.createHideAnimator(toggleOnView,
                    payAccountCodeView, closeToPayView, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (getQrHideAnimator() != null) {
                                setQrHideAnimator(null);
                                setPayCodeState(false);
                                setLoadingState(false);
                                setToggleOnState(false);
                            }
                        }
                    });
        }
        // Both paths restore the verify hint and bring the toggle back, fading it when animated;
        // showToggleOnBtn still hides it if fingerprint verification has not succeeded.
        closeToPayView.setHintText(R.string.eid_card_verify_device);
        if (toggleOnView.getVisibility() != View.VISIBLE) {
            showToggleOnBtn(animated);
        }
        payErrorView.hide();
        fpVerifyView.hide();
        payFinishView.hide();
    }

    private Animator getQrHideAnimator() {
        return qrHideAnimator;
    }

    private void setQrHideAnimator(Animator qrHideAnimator) {
        this.qrHideAnimator = qrHideAnimator;
    }

    public void hidePayingView() {
        logDebug("hidePayingView");
        closeToPayView.hideCountDown();
    }

    public final void hideToggleOnBtn() {
        toggleOnView.setVisibility(View.INVISIBLE);
        if (Logger2.enabled) {
            Logger2.detail(TAG, "showToggleOnBtn false");
        }
    }

    /**
     * For example, a visible code view with no hide animation is busy; a visible code view that is
     * being hidden is busy only while a show animation is also pending.
     */
    public final boolean isBusy() {
        return (payAccountCodeView.getVisibility() == View.VISIBLE && qrHideAnimator == null) || loadingAnimator != null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        fpVerifyView = findViewById(R.id.verify_view);
        closeToPayView = findViewById(R.id.pay_view);
        payAccountCodeView = findViewById(R.id.pay_code_view);
        payAccountCodeView.setCompact(true);
        toggleOnView = findViewById(R.id.toggle_on_btn);
        updateButton = findViewById(R.id.update_btn);
        payFinishView = findViewById(R.id.pay_result_view);
        payErrorView = findViewById(R.id.pay_error_view);

        toggleOnView.setText(R.string.eid_card_tap_to_pay);
        ((TextView) findViewById(R.id.hint_tv)).setText(R.string.eid_card_pay_hint);

        // The toggle starts hidden, and its top padding is replaced with the
        // eid_pay_toggle_margin_top dimension while the other paddings are kept.
        toggleOnView.setVisibility(INVISIBLE);
        int marginMedium = DensityUtils2.getDimenPx(R.dimen.eid_pay_toggle_margin_top);
        toggleOnView.setPadding(
                toggleOnView.getPaddingStart(),
                marginMedium,
                toggleOnView.getPaddingEnd(),
                toggleOnView.getPaddingBottom());
    }

    public void setOnToggleOnClick(final OnClickListener onClickListener) {
        // SingleClickListener wraps the click, and a null listener leaves the button doing
        // nothing.
        toggleOnView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (onClickListener != null) onClickListener.onClick(v);
            }
        });
    }

    private void setToggleOnState(boolean fadeIn) {
        showToggleOnBtn(fadeIn);
    }

    public final void showToggleOnBtn(boolean fadeIn) {
        if (Logger2.enabled) {
            Logger2.detail(TAG, "showToggleOnBtn true");
        }

        if (fpVerifySuccess) {
            // With fadeIn the button is made visible at alpha 0 so an animation can bring it up;
            // otherwise it appears fully opaque.
            toggleOnView.setAlpha(fadeIn ? 0.0f : 1.0f);
            toggleOnView.setVisibility(VISIBLE);
        } else {
            hideToggleOnBtn();
        }
    }

    public void showPaySuccess() {
        logDebug("showPaySuccess");
        // exitQRView does nothing if a result is already showing; cancelQRHiding right after it
        // stops the hide listener from resetting state under the result view.
        exitQRView(true);
        cancelQRHiding();
        fpVerifyView.hide();
        hidePayingView();
        setPayCodeState(false);
        payFinishView.setResultView1Text(getResources().getString(R.string.eid_card_pay_success));
        ((TextView) payFinishView.findViewById(R.id.result_tv)).setTextColor(Color.BLACK);
        payFinishView.setResultView2Text(null);
        payFinishView.show();
        payErrorView.hide();
        hideToggleOnBtn();
        applyLoadingState(false);
    }

    /**
     * Showing only sets the code view visible; hiding goes through the view's own hide method.
     */
    public void setPayCodeState(boolean isPay) {
        if (isPay) {
            payAccountCodeView.setVisibility(VISIBLE);
        } else {
            payAccountCodeView.hide();
        }
    }

    public PayErrorView showPayCodeError(String errorCode, String message, PayErrorView.ErrorListener errorListener) {
        logDebug("showPayCodeError " + errorCode);
        payErrorView.hide();
        fpVerifyView.hide();
        // When not busy, the code view is brought up behind the error; cancelLoading keeps a
        // pending show animation from switching into loading.
        if (!isBusy()) {
            setPayCodeState(true);
            hideToggleOnBtn();
        }
        payFinishView.hide();
        cancelLoading();
        payErrorView.setErrorListener(errorListener);
        payErrorView.showError(message, getResources().getString(R.string.dialog_retry));
        return payErrorView;
    }

    public void showPayCodeView(String url, String cardId, String serialNumber) {
        logDebug("showPayCodeView");
        if (DebugFlags.DEBUG) {
            TextUtils.isEmpty(cardId);
        }
        // The code is handed to an already visible or animating code view without touching its
        // visibility; only the url is passed to showCode.
        if (!isBusy()) {
            setPayCodeState(true);
            hideToggleOnBtn();
        }
        fpVerifyView.hide();
        payAccountCodeView.showCode(url, null, null);
        payFinishView.hide();
        payErrorView.hide();
        applyLoadingState(false);
    }

    public void setOnToggleOffClick(final OnClickListener onClickListener) {
        payAccountCodeView.findViewById(R.id.toggle_off_btn).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (onClickListener != null) onClickListener.onClick(view);
            }
        });
    }

    public void showReadyState() {
        fpVerifyView.startFingerprint();
        hidePayingView();
        setPayCodeState(false);
        payFinishView.hide();
        payErrorView.hide();
        hideToggleOnBtn();
        applyLoadingState(false);
    }

    /**
     * true hides every other view so only the update button remains; false just removes the button
     * from layout.
     */
    public void setUpdateVisible(boolean visible) {
        updateButton.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            hidePayingView();
            hideToggleOnBtn();
            payErrorView.hide();
            fpVerifyView.hide();
            payFinishView.hide();
            payAccountCodeView.hide();
        }
    }

    public void showSwitchCardError() {
        logDebug("showSwitchCardError");
        fpVerifyView.hide();
        // While busy only the countdown is hidden; the error with retry, the toggle button and
        // hiding the code view happen only when no code view is shown or loading.
        if (isBusy()) {
            closeToPayView.hideCountDown();
        } else {
            closeToPayView.hideCountDown();
            payFinishView.hide();
            payErrorView.showErrorWithRetry(getResources().getString(R.string.toast_card_switch_err), getResources().getString(R.string.dialog_retry), true);
            showToggleOnBtn(false);
            setPayCodeState(false);
        }
    }

    public final void applyLoadingState(boolean show) {
        logDebug("showQRLoadingView " + show);
        payAccountCodeView.setLoadingState(show);
        // Turning loading off also drops a pending show animation, so its end listener cannot turn
        // loading back on.
        if (!show) {
            cancelLoading();
        }
    }

    private void setLoadingState(boolean state) {
        this.applyLoadingState(state);
    }

    public void showQRCodeView(int status) {
        // Status 1 hides the prompt during the show animation; showQRPayView passes 1.
        boolean hidePrompt = status == 1;
        logDebug("showQRLoadingView");

        // The loading indicator is enabled only while PayStatusUtils reports the pay status as not
        // available.
        payAccountCodeView.setLoadingEnabled(!PayStatusUtils.PayStatus.isAvailable());
        payErrorView.hide();
        fpVerifyView.hide();
        payFinishView.hide();
        payAccountCodeView.resetState();
        closeToPayView.setHintText(R.string.alipay_tip_loading);
        hideToggleOnBtn();

        // A busy view is not re-animated; loading is switched off only when neither animation is
        // pending.
        if (isBusy()) {
            if (qrHideAnimator == null && loadingAnimator == null) {
                payAccountCodeView.setLoadingState(false);
            }
        } else {
            payAccountCodeView.setAlpha(0.0f);
            setPayCodeState(true);

            // The code view is made visible at alpha 0 before the show animation starts, and the
            // returned animator marks the view busy until the animation ends.
            loadingAnimator = AnimatorUtils.ShowAnim.start(AnimatorUtils.ShowAnim.createShowAnimator(payAccountCodeView, closeToPayView, hidePrompt,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // A still-set reference means no cancel happened, so loading turns on;
                            // after a cancel the code view stays visible only if it is scanning.
                            if (getLoadingAnimator() != null) {
                                setLoadingAnimator(null);
                                setLoadingState(true);
                            } else if (getPayAccountCodeView().isScanning()) {
                                setPayCodeState(true);
                            }
                        }
                    }));
        }
    }

    private void setLoadingAnimator(Animator loadingAnimator) {
        this.loadingAnimator = loadingAnimator;
    }

    private PayAccountCodeView getPayAccountCodeView() {
        return payAccountCodeView;
    }
}
