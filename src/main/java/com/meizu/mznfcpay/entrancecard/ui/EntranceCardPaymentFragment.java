/*
 * Runs the payment screen of an entrance card, shared by the plain payment page and the settings
 * subclass. startPayment stores the card, and initStartPage runs either then (if the view exists)
 * or later from onActivityCreated. Cards that need auth and pass canPay go through fingerprint or
 * password verification first; cards without auth skip it. Either path reaches
 * startFingerprintVerify, which asks TmpDefaultCardHelper to make the card the temporary default.
 * On success a one-minute timer starts that demands verification again. stopUsingTimer,
 * stopPayment, onStop and onDestroy end the session and restore the default card.
 */
package com.meizu.mznfcpay.entrancecard.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.meizu.flyme.sdk.ContextHelper;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.ui.widget.BankCardPayView;
import com.meizu.mznfcpay.cardlist.MarginUtils;
import com.meizu.tsmagent.buscard.common.StringUtils2;
import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.base.PaymentFragment;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.TmpDefaultCardHelper;
import com.meizu.mznfcpay.widget.FpVerifyView;
import com.meizu.mznfcpay.widget.PayErrorView;

public class EntranceCardPaymentFragment extends PaymentFragment implements View.OnClickListener {

    private static final String TAG = "EntranceCardPayment";

    private BankCardPayView payView;
    private View payButton;

    /**
     * Set at the end of onCreateView and cleared in onDestroyView; startPayment uses it to choose
     * between running initStartPage now and leaving it to onActivityCreated.
     */
    private boolean viewCreated = false;

    private BaseCardItem cardItem;

    /**
     * True from startUsingTimer until stopUsingTimer. It stops a second timer from being posted,
     * decides whether onStop ends a session, and is what getCurrentPayCode reports.
     */
    private boolean inUse = false;

    /**
     * Set once a fingerprint attempt has failed, been canceled or been scheduled for retry, and
     * reset by initStartPage; refreshPayState only enables the password option while it is true.
     */
    private boolean verified = false;

    private boolean verifyRequired;
    /**
     * The pending re-verification task on handler2, kept so it can be removed before it fires.
     */
    private Runnable timeoutRunnable;
    /**
     * Nulled in onDestroy, so startFingerprintVerify fetches the instance again if it is needed
     * afterwards.
     */
    private TmpDefaultCardHelper verifyManager;

    /**
     * Glide target for the guide animation; startFingerprintVerify calls onStart on it and
     * stopPayment calls onStop, tying the animation to the payment session.
     */
    private DrawableImageViewTarget guideTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifyManager = TmpDefaultCardHelper.getInstance();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        context = ContextHelper.wrap(context, true, true);
        LayoutInflater themeInflater = LayoutInflater.from(context);
        View view = themeInflater.inflate(R.layout.fragment_entrance_card_payment, container, false);
        ImageView payGuide = (ImageView) view.findViewById(R.id.entrance_card_pay_guide);
        guideTarget = new DrawableImageViewTarget(payGuide);
        // The raw resource id is boxed to an Integer so Glide loads it as a resource id.
        Glide.with(this)
                .load(Integer.valueOf(R.raw.close_to_pay))
                .into(guideTarget);
        payButton = view.findViewById(R.id.card_detail_tv);
        if (payButton != null) {
            payButton.setOnClickListener(this);
        }
        payView = (BankCardPayView) view.findViewById(R.id.bc_pay_view);
        if (payView != null) {
            // A tap on the password option goes to screen-lock verification, and when a
            // fingerprint lockout ends, fingerprint verification restarts through startVerify.
            payView.setPayViewListener(new FpVerifyView.PayViewListener() {
                @Override
                public void onPasswordClick() {
                    startScreenLockVerify();
                }

                @Override
                public void onLockoutFinished() {
                    startVerify();
                }
            });
        }
        TextView noticeView = (TextView) view.findViewById(R.id.close_to_pay_view);
        noticeView.setText(R.string.entranceCard_close_to_pay_hint);
        TextView buttonView = (TextView) view.findViewById(R.id.btn_verify_by_password);
        buttonView.setText(R.string.verify_by_password);
        TextView verifyView = (TextView) view.findViewById(R.id.verify_by_password);
        verifyView.setText(R.string.verify_by_password);
        viewCreated=true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No card was handed over through startPayment before the activity was ready, so the page
        // has nothing to show and closes its host.
        if (cardItem == null) {
            getActivity().finish();
        }else {
           initStartPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MarginUtils.setTopMarginById(R.id.entrance_card_pay_guide, payView);
    }

    @Override
    protected void refreshPayState() {
        // The superclass refresh runs only for a payable card. The password option needs a failed
        // fingerprint attempt first, and also needs either no keyguard showing or a device that
        // supports password verification. Once payment has started, any running fingerprint prompt
        // is canceled.
        boolean show = canPay();
        if (show) {
            super.refreshPayState();
        }
        if (payView != null ) {
            payView.setPwdVerifyEnabled(verified && (!isKeyguardShown() || DeviceUtils.isPasswordVerifySupported()));
            if (paymentStarted) {
                payView.cancelFpVerify();
            }
        }
        updateGuideVisibility(!isPaying());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (payView != null) {
            payView.stopPayAnimation();
        }
        // Only cards that need auth end their session when the page stops; for other cards the
        // temporary default stays until stopPayment or onDestroy.
        if (verifyRequired && inUse) {
            endUsingSession();
        }
    }

    /**
     * Stops the timer, which restores the default card, and then asks for verification again
     * unless attemptVerify declines, as the settings subclass does.
     */
    private void endUsingSession() {
        stopUsingTimer();
        if (attemptVerify()) {
            startVerify();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (payView != null) {
            payView.showPwdVerify();
        }
        viewCreated=false;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending re-verification and restores the default card, so no temporary default
        // outlives the fragment.
        if (timeoutRunnable != null) {
            handler2.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        if (verifyManager != null) {
            verifyManager.recoverDefaultCard();
            verifyManager = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_detail_tv:
                openCardDetail();
        }
    }

    @Override
    protected void endTimeout() {
        updateGuideVisibility(true);
    }

    /**
     * Each fingerprint failure path enables the password option and sets verified, so later
     * refreshPayState calls keep that option enabled.
     */
    @Override
    protected void scheduleRetry(long timeout, long delay) {
        updateGuideVisibility(true);
        if (payView != null) {
            payView.updateFpVerify(timeout, delay);
            payView.setPwdVerifyEnabled(true);
            verified = true;
        }
    }

    @Override
    protected void onFingerprintError() {
        if (payView != null) {
            payView.showFpVerifying();
            payView.setPwdVerifyEnabled(true);
            verified = true;
        }
    }

    @Override
    protected void onFingerprintCanceled() {
        if (payView != null) {
            payView.resetFpVerify();
            payView.setPwdVerifyEnabled(true);
            verified = true;
        }
    }

    @Override
    protected void onFingerprintSuccess() {
        // Both success callbacks continue into startFingerprintVerify; they differ only in the
        // state value passed to setFingerprintState.
        CardLog.log(TAG, "onFpVerifySuccess");
        startFingerprintVerify();
        setFingerprintState(1, isPaying());
    }

    @Override
    protected void onVerifySuccess() {
        CardLog.log(TAG, "onPwdVerifySuccess");
        startFingerprintVerify();
        setFingerprintState(2, isPaying());
    }

    @Override
    public void startPayment(BaseCardItem item) {
        CardLog.log(TAG, "switchItem " + item);
        CardLog.log(TAG, "mCardItem " + cardItem);
        // A repeat call for the card that is already being paid, with the same AID and the same
        // needAuth, only swaps the item reference and leaves the running session and timer
        // untouched. A null item still reaches the superclass but keeps the current card.
        if (paymentStarted && item != null
                && cardItem != null
                && StringUtils2.isEqual(item.getCardAid(), cardItem.getCardAid())
                && item.needAuth() == cardItem.needAuth()
                ) {
            cardItem = item;
            return;
        }
        super.startPayment(item);
        if (item != null) {
            cardItem = item;
            // If the view does not exist yet, onActivityCreated runs initStartPage instead.
            if (viewCreated)
            initStartPage();
        }
    }

    @Override
    public void stopPayment() {
        // The timer is stopped before the view is reset so the default card is restored. The
        // fingerprint prompt is shown again only when attemptVerify allows it.
        super.stopPayment();
        stopUsingTimer();
        resetVerify();
        if (payView != null){
            if (guideTarget != null){
                guideTarget.onStop();
            }
            if (attemptVerify()) {
                payView.showFpVerify(isFingerprintAvailable());
            }
            payView.stopPayAnimation();
        }
    }

    private void initStartPage() {
        // For a card that needs auth: if canPay passes, the pay view is shown and verification
        // starts from scratch; if not, for example the card is locked, the pay view is hidden.
        // With no pay view, nothing happens for such a card.
        verifyRequired = cardItem != null && cardItem.needAuth();
        if (!verifyRequired) {
            CardLog.log(TAG, "initStartPage NOT NeedVerify");
            startFingerprintVerify();
        } else {
            if (payView != null) {
                if (canPay()) {
                    payView.setVisibility(View.VISIBLE);
                    verified = false;
                    startVerify();
                } else {
                    payView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hook that decides whether ending a session or stopping payment brings back the fingerprint
     * prompt; it returns false in the settings subclass.
     */
    protected boolean attemptVerify() {
        return true;
    }

    /**
     * Does nothing unless canPay passes. The password option starts disabled and is only enabled
     * later by a fingerprint failure path.
     */
    private void startVerify() {
        if (canPay()) {
            boolean available = isFingerprintAvailable();
            if (payView != null){
                payView.showFpVerify(available);
                payView.setPwdVerifyEnabled(false);
            }
            requestVerify();
            tryStartFingerprint(available);
        }
    }

    /**
     * Empty here; the settings subclass uses it to go to screen-lock verification when no
     * fingerprint is available.
     */
    protected void tryStartFingerprint(boolean available){}

    /**
     * Requires needAuth, so a card without auth never passes. For such cards refreshPayState skips
     * the superclass refresh and startUsingTimer posts no re-verification.
     */
    private boolean canPay() {
        return cardItem != null
                && cardItem.needAuth()
                && !cardItem.isLock()
                && cardItem.getCardStatus() == 1
                && cardItem.getActivateStatus() == 2;
    }

    protected void startFingerprintVerify() {
        // Set first so that the success callback and the repeat check in startPayment both see a
        // started payment.
        paymentStarted = true;
        if (guideTarget != null) {
            guideTarget.onStart();
        }
        if (payView != null) {
            payView.showCloseToPay();
        }
        resetVerify();
        if (cardItem != null) {
            if (verifyManager == null) {
                verifyManager = TmpDefaultCardHelper.getInstance();
            }
            // cardItem must be an EntranceCardItem at this point; the cast throws for any other
            // item type.
            int abfValue = ((EntranceCardItem) cardItem).getABF();
            verifyManager.setTmpDefaultCard(cardItem.getCardAid(), abfValue,
                    new TmpDefaultCardHelper.TmpCardCallback() {
                        @Override
                        public void onSuccess() {
                            // The callback may arrive after the fragment has gone back to
                            // verification, so the timer only starts while a payment is still
                            // marked as started. If the page was left meanwhile, the session
                            // ends as onStop would end it.
                            if (paymentStarted) {
                                if (isStopped() && verifyRequired) {
                                    endUsingSession();
                                } else {
                                    startUsingTimer();
                                }
                            }
                        }

                        @Override
                        public void onFailure() {
                            // On failure an error view is shown, and retrying runs this whole
                            // method again.
                            if (payView != null) {
                                payView.showPayError(new PayErrorView.ErrorListener() {
                                    @Override
                                    public void onRetry() {
                                        startFingerprintVerify();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    private void openCardDetail() {
        startActivity(EntranceCardDetailsActivity.createIntent(getContext(), cardItem));
    }

    //开始计时
    private void startUsingTimer() {
        // The inUse guard means a repeated success callback posts no second runnable and records
        // the usage event only once. The re-verification is only posted for cards that pass
        // canPay, so with 60000 ms it fires one minute after the card became the default.
        if (!inUse) {
            inUse = true;
            StatsTracker.trackCustomEvent("entr_using");
            if (canPay()) {
                // verify again after one minute in use
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        stopUsingTimer();
                        startVerify();
                    }
                };
                handler2.postDelayed(timeoutRunnable, 60000);
            }
        }
    }

    private void stopUsingTimer() {
        // The default card is restored whenever this runs, even if no session was in use.
        if (timeoutRunnable != null) {
            handler2.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        if (verifyManager != null) {
            verifyManager.recoverDefaultCard();
        }
        if (inUse) {
            inUse = false;
        }
    }

    protected void updateGuideVisibility(boolean show) {
        if (payButton != null) {
            // The detail button is shown only when the caller allows it, no keyguard is showing
            // and no payment is in progress. Otherwise it is made invisible, which keeps its
            // layout space, and it is disabled.
            if ((!isKeyguardShown() && !isPaying()) & show) {
                payButton.setVisibility(View.VISIBLE);
                payButton.setEnabled(true);
            } else {
                payButton.setVisibility(View.INVISIBLE);
                payButton.setEnabled(false);
            }
        }
    }

    @Override
    public void setPaying(boolean paying) {
        // A repeated value does nothing, so the guide is only updated on real changes.
        if (isPaying() != paying) {
            super.setPaying(paying);
            updateGuideVisibility(!paying);
        }
    }

    @Override
    public boolean getCurrentPayCode() {
        return inUse;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

}
