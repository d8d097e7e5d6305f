/*
 * Drives payment with a chosen bank card: it shows a pay view, runs fingerprint or screen-lock
 * verification through the PaymentFragment base, and after success makes the card the temporary
 * default for a contactless payment. startPayVerify asks TmpDefaultCardHelper to switch cards. On
 * success, startListening subscribes to EventBus for ConsumeSuccessEvent and arms a one-minute
 * close task, and stopListening undoes all of this, including restoring the default card.
 * paymentStarted, listening, pwdVerifyPending and closeTask are shared by these paths and the
 * lifecycle callbacks, so stopping payment, leaving the page or timing out each lead back to
 * verification. The card-detail link is visible only while idle.
 */
package com.meizu.mznfcpay.bankcard.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.sdk.ContextHelper;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.ui.activity.BankCardDetailActivity;
import com.meizu.mznfcpay.bankcard.ui.widget.BankCardPayView;
import com.meizu.tsmagent.buscard.common.StringUtils2;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.receiver.ConsumeReceiver;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.base.PaymentFragment;
import com.meizu.mznfcpay.util.AppPrefs;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.meizu.mznfcpay.util.TmpDefaultCardHelper;
import com.meizu.mznfcpay.widget.FpVerifyView;
import com.meizu.mznfcpay.widget.PayErrorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BankCardPaymentFragment extends PaymentFragment implements View.OnClickListener {

    /**
     * True between onCreateView and onDestroyView; startPayment uses it to decide whether
     * verification can start now or must wait for onActivityCreated.
     */
    private boolean viewCreated = false;
    private View nfcView;
    private BankCardPayView payView;
    private BaseCardItem cardItem;
    private TmpDefaultCardHelper paymentManager;
    /**
     * True while the card is the temporary default and a payment event is awaited;
     * getCurrentPayCode reports it.
     */
    private boolean listening = false;
    /**
     * Bound to the main looper, so the close task and the post-payment delay run on the UI thread.
     */
    private Handler handler;
    /**
     * Pending one-minute timeout, kept so stopListening and onDestroy can cancel it.
     */
    private Runnable closeTask;
    /**
     * Set after a fingerprint error, a cancel or a retry schedule so refreshPayState keeps the
     * password option available; cleared when verification restarts for a payable card.
     */
    private boolean pwdVerifyPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        paymentManager = TmpDefaultCardHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Views are inflated from a wrapped activity context instead of the inflater that was
        // passed in.
        Context context = ContextHelper.wrap(activity, true,
                true);
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.fragment_bank_card_payment, container, false);
        nfcView = view.findViewById(R.id.card_detail_tv);
        if (nfcView != null) {
            nfcView.setOnClickListener(this);
        }

        payView = view.findViewById(R.id.bc_pay_view);
        payView.setPayViewListener(new FpVerifyView.PayViewListener() {
            @Override
            public void onPasswordClick() {
                startScreenLockVerify();
            }

            @Override
            public void onLockoutFinished() {
                BankCardPaymentFragment.this.startVerify();
            }
        });

        viewCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startFingerprintVerify();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void refreshPayState() {
        super.refreshPayState();
        // Password is offered only after a fingerprint problem, and then only if the keyguard is
        // hidden or password verification is supported. For example, pending true, keyguard shown
        // and no support gives disabled.
        payView.setPwdVerifyEnabled(pwdVerifyPending && (!isKeyguardShown() ||
                DeviceUtils.isPasswordVerifySupported()));
        tryStartFingerprint(!isPaying());
        if (paymentStarted) {
            payView.cancelFpVerify();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (payView != null) {
            payView.stopPayAnimation();
        }
        // Leaving the page while a payment is armed restores the default card and returns to
        // verification, so the card does not stay ready to pay in the background.
        if (listening) {
            stopListening();
            startVerify();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        payView.showPwdVerify();
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeTask != null) {
            // Stops the timeout from running against a destroyed fragment.
            handler.removeCallbacks(closeTask);
            closeTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.card_detail_tv) {
            openCardDetail();
        }
    }

    @Override
    protected void endTimeout() {
        // When the base ends its timeout, the detail link may show again, subject to keyguard and
        // paying state.
        tryStartFingerprint(true);
    }

    @Override
    protected void scheduleRetry(long deadline, long interval) {
        // The pay view gets the retry deadline and interval, and the password option stays enabled
        // as the fallback meanwhile.
        tryStartFingerprint(true);
        payView.updateFpVerify(deadline, interval);
        payView.setPwdVerifyEnabled(true);
        pwdVerifyPending = true;
    }

    @Override
    protected void onFingerprintError() {
        payView.showFpVerifying();
        payView.setPwdVerifyEnabled(true);
        pwdVerifyPending = true;
    }

    @Override
    protected void onFingerprintCanceled() {
        payView.resetFpVerify();
        payView.setPwdVerifyEnabled(true);
        pwdVerifyPending = true;
    }

    @Override
    protected void onFingerprintSuccess() {
        // Both success paths share startPayVerify and differ only in the state value passed to
        // setFingerprintState.
        startPayVerify();
        setFingerprintState(1, isPaying());
    }

    @Override
    protected void onVerifySuccess() {
        startPayVerify();
        setFingerprintState(2, isPaying());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one used by openCardDetail; an OK result from the detail page ends
        // the current payment.
        if (requestCode == 2
                && resultCode == Activity.RESULT_OK) {
            stopPayment();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startPayment(BaseCardItem item) {
        // A repeat call for the card already being paid, matched by virtual card reference id,
        // only refreshes the stored item and keeps the payment running. Any other call restarts
        // through the base. For example, paying card A and then receiving A with the same id
        // changes nothing on screen.
        if (paymentStarted && item != null && cardItem != null &&
                StringUtils2.isEqual(cardItem.getVirtualCardRefId(), item.getVirtualCardRefId())) {
            cardItem = item;
        } else {
            super.startPayment(item);
            if (item != null) {
                cardItem = item;
                // Without a view, verification waits for onActivityCreated.
                if (viewCreated) {
                    startFingerprintVerify();
                }
            }
        }
    }

    @Override
    public void stopPayment() {
        super.stopPayment();
        stopListening();
        resetVerify();
        payView.showFpVerify(isFingerprintAvailable());
        payView.stopPayAnimation();
    }

    private void startFingerprintVerify() {
        // The pay view is shown only for an unlocked card with card status 1 and activate status
        // 2; otherwise it is hidden and no verification is requested.
        if (isCardPayable()) {
            payView.setVisibility(View.VISIBLE);
            pwdVerifyPending = false;
            startVerify();
        } else {
            payView.setVisibility(View.GONE);
        }
    }

    private void startVerify() {
        if (payView != null) {
            payView.showFpVerify(isFingerprintAvailable());
            payView.setPwdVerifyEnabled(false);
        }
        requestVerify();
    }

    private boolean isCardPayable() {
        return cardItem != null && !cardItem.isLock() &&
                cardItem.getCardStatus() == 1
                && cardItem.getActivateStatus() == 2;
    }

    private void startPayVerify() {
        // Set before the asynchronous switch, so the callback can tell whether a reset cleared it
        // while the switch was pending.
        paymentStarted = true;
        resetVerify();
        payView.showCloseToPay();
        // Hides the detail link for the duration of the payment.
        tryStartFingerprint(false);
        FeedbackUtils.enableModeA();
        paymentManager.setTmpDefaultCard(cardItem.getCardAid(),
                7, new TmpDefaultCardHelper.TmpCardCallback() {
                    @Override
                    public void onSuccess() {
                        // A reset before the callback came back clears paymentStarted, and then
                        // nothing starts listening.
                        // If the page was left meanwhile, it is cleaned up as onStop would do.
                        if (paymentStarted) {
                            if (isStopped()) {
                                stopListening();
                                startVerify();
                            } else {
                                startListening();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // The error view's retry reruns the whole sequence, including switching
                        // the default card again.
                        FeedbackUtils.disableModeA();
                        payView.showPayError(new PayErrorView.ErrorListener() {
                            @Override
                            public void onRetry() {
                                startPayVerify();
                            }
                        });
                    }
                }
        );
    }

    private void openCardDetail() {
        startActivityForResult(BankCardDetailActivity.createIntent(getContext(),
                cardItem), 2);
    }

    private void startListening() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The guard stops a second call from arming a second timeout.
        if (!listening) {
            listening = true;
            closeTask = new Runnable() {
                @Override
                public void run() {
                    stopListening();
                    startVerify();
                }
            };
            // If no payment finishes within 60000 ms, listening stops and verification starts
            // again.
            handler.postDelayed(closeTask, 60000);
        }
    }

    /**
     * Reverses startListening and startPayVerify; unregistering and cancelling the timeout are
     * guarded, so a call while not listening does not fail on those steps.
     */
    private void stopListening() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (closeTask != null) {
            handler.removeCallbacks(closeTask);
            closeTask = null;
        }
        if (paymentManager != null) {
            paymentManager.recoverDefaultCard();
        }
        FeedbackUtils.disableModeA();
        if (listening) {
            listening = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayFinish(ConsumeReceiver.ConsumeSuccessEvent event) {
        // The finish state shows at once, and listening stops after the delay given by the
        // pay_finish_close_nfc_time resource.
        payView.showPayFinish();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopListening();
            }
        }, getResources().getInteger(R.integer.pay_finish_close_nfc_time));
        // The tracked event carries the trade amount and the type stored for this card, which
        // attemptVerify looks up.
        StatsTracker.getInstance().trackBankConsume(String.valueOf(event.consumeInfo.tradeAmount),
                attemptVerify(), isPaying());
    }


    private void tryStartFingerprint(boolean start) {
        if (nfcView != null) {
            // The link is shown and enabled only when start is true, the keyguard is hidden and no
            // payment is in progress; every other case hides and disables it.
            if ((!isKeyguardShown() && !isPaying()) & start) {
                nfcView.setVisibility(View.VISIBLE);
                nfcView.setEnabled(true);
            } else {
                nfcView.setVisibility(View.INVISIBLE);
                nfcView.setEnabled(false);
            }
        }
    }

    @Override
    public void setPaying(boolean allowed) {
        // Only a real change reaches the base; becoming paying hides the link, and stopping lets
        // tryStartFingerprint decide.
        if (isPaying() != allowed) {
            super.setPaying(allowed);
            tryStartFingerprint(!allowed);
        }
    }

    public int attemptVerify() {
        // With no card, the lookup uses an empty id.
        String cardId = cardItem != null ? cardItem.getVirtualCardRefId() : "";
        return AppPrefs.getBankCardType(getContext(), cardId);
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean getCurrentPayCode() {
        // Reports whether the fragment is currently listening for a payment.
        return listening;
    }
}
