/*
 * Runs the transit card's pay page across the fragment lifecycle. Once the view exists and the
 * activity is created, preparePayment checks the card and asks TmpDefaultCardHelper to make it the
 * temporary default card. A successful switch does three things: it registers for EventBus consume
 * events, turns on FeedbackUtils mode A and posts a timeout on handler2. stopUsing undoes all
 * three and recovers the default card. It is reached from onStop, onDestroy, stopPayment, the
 * timeout and a delay after a consume event. inUse records whether the timed window is running, so
 * a second switch does not start it again.
 */
package com.meizu.mznfcpay.buscard.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flyme.sdk.ContextHelper;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.ui.widget.BankCardPayView;
import com.meizu.mznfcpay.buscard.model.BusCardItem;
import com.meizu.mznfcpay.entrancecard.ui.CardLog;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.receiver.ConsumeReceiver;
import com.meizu.mznfcpay.stats.StatsTracker;
import com.meizu.mznfcpay.ui.base.PaymentFragment;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.meizu.mznfcpay.util.TmpDefaultCardHelper;
import com.meizu.mznfcpay.widget.PayErrorView;
import com.meizu.tsmagent.buscard.common.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Payment page for a transit card. A transit card pays without verification: once the card is
 * shown it becomes the temporary default card (with its own technology mask) for one minute, and a
 * consume event in that minute shows the pay result.
 */
public class BusCardPaymentFragment extends PaymentFragment {

    private static final String TAG = "BusCardPayment";

    private BankCardPayView payView;
    /**
     * The card being paid with. It stays null until startPayment gets an item, and while it is
     * null canPay is false and the pay view stays hidden.
     */
    private BaseCardItem cardItem;
    private TmpDefaultCardHelper defaultCardHelper;
    private Runnable timeoutRunnable;
    /**
     * True from onCreateView until onDestroyView. startPayment calls preparePayment only while it
     * is set, because payView and the notice belong to that view.
     */
    private boolean viewCreated = false;
    /**
     * True from the first successful switch until stopUsing. getCurrentPayCode reports it, and
     * startPayment uses it to skip a restart when the same card comes again.
     */
    private boolean inUse = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultCardHelper = TmpDefaultCardHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themeInflater = LayoutInflater.from(ContextHelper.wrap(getActivity(), true, true));
        View view = themeInflater.inflate(R.layout.fragment_bus_card_payment, container, false);
        payView = (BankCardPayView) view.findViewById(R.id.bc_pay_view);
        TextView noticeView = (TextView) view.findViewById(R.id.close_to_pay_view);
        noticeView.setText(R.string.bus_card_close_to_pay_hint);
        viewCreated = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers a startPayment that ran before the view existed: the card it stored is prepared
        // here instead.
        preparePayment();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (payView != null) {
            payView.stopPayAnimation();
        }
        // Leaving the page ends the minute; coming back starts a new one.
        if (inUse) {
            stopUsing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs stopUsing even when inUse is false, so the default card is recovered and the
        // subscriber dropped whatever state the page ended in.
        stopUsing();
    }

    @Override
    public void startPayment(BaseCardItem item) {
        CardLog.log(TAG, "switchItem " + item);
        // The same card shown again while in use only swaps in the new item.
        if (inUse && item != null && cardItem != null
                && StringUtils2.isEqual(item.getCardAid(), cardItem.getCardAid())) {
            cardItem = item;
            return;
        }
        super.startPayment(item);
        // A null item leaves the previous cardItem in place and prepares nothing.
        if (item != null) {
            cardItem = item;
            if (viewCreated) {
                preparePayment();
            }
        }
    }

    @Override
    public void stopPayment() {
        super.stopPayment();
        // The card is given back before the pay view is hidden.
        stopUsing();
        if (payView != null) {
            payView.stopPayAnimation();
            payView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean getCurrentPayCode() {
        // True only while the switched card's window runs, not while the switch request is still
        // pending.
        return inUse;
    }

    @Override
    public String getPageName() {
        return TAG;
    }

    private boolean canPay() {
        // All four must hold: a card, not locked, card status 1 and activate status 2. Any other
        // value hides the pay view.
        return cardItem != null
                && !cardItem.isLock()
                && cardItem.getCardStatus() == 1
                && cardItem.getActivateStatus() == 2;
    }

    private void preparePayment() {
        // Before onCreateView there is no view to show. onActivityCreated calls this again later.
        if (payView == null) {
            return;
        }
        if (canPay()) {
            payView.setVisibility(View.VISIBLE);
            startUsing();
        } else {
            payView.setVisibility(View.GONE);
        }
    }

    private void startUsing() {
        // Set before the asynchronous request, so onSuccess can tell whether a reset happened
        // while it was pending.
        paymentStarted = true;
        payView.showCloseToPay();
        // A BusCardItem passes its own ABF type. Any other item falls back to 7.
        int abf = cardItem instanceof BusCardItem ? ((BusCardItem) cardItem).getTypeABF() : 7;
        defaultCardHelper.setTmpDefaultCard(cardItem.getCardAid(), abf,
                new TmpDefaultCardHelper.TmpCardCallback() {
                    @Override
                    public void onSuccess() {
                        // A reset before the callback came back clears paymentStarted.
                        // If the page was left meanwhile, the card is given back as onStop would.
                        if (paymentStarted) {
                            if (isStopped()) {
                                stopUsing();
                            } else {
                                startUsingTimer();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On failure the error view shows. Retry goes back through preparePayment,
                        // which checks canPay again and sends a new request.
                        if (payView != null) {
                            payView.showPayError(new PayErrorView.ErrorListener() {
                                @Override
                                public void onRetry() {
                                    preparePayment();
                                }
                            });
                        }
                    }
                });
    }

    private void startUsingTimer() {
        // Registering a subscriber twice is an error in EventBus, so a repeated success checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FeedbackUtils.enableModeA();
        // A repeated success while inUse keeps the running timer, so the window is not extended.
        if (!inUse) {
            inUse = true;
            // After one minute the temporary default card is given back.
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    stopUsing();
                    if (payView != null) {
                        payView.showPwdVerify();
                    }
                }
            };
            // 60000 ms is the one minute. The runnable is kept in timeoutRunnable so stopUsing can
            // remove it.
            handler2.postDelayed(timeoutRunnable, 60000);
        }
    }

    private void stopUsing() {
        // Every step is guarded, so stopUsing can run any number of times in any state. It always
        // recovers the default card and turns off mode A, even when nothing was started.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (timeoutRunnable != null) {
            handler2.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        if (defaultCardHelper != null) {
            defaultCardHelper.recoverDefaultCard();
        }
        FeedbackUtils.disableModeA();
        inUse = false;
    }

    /**
     * Delivered on the main thread only while registered, that is between a successful switch and
     * the next stopUsing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayFinish(ConsumeReceiver.ConsumeSuccessEvent event) {
        if (payView != null) {
            payView.showPayFinish();
        }
        StatsTracker.getInstance().trackTransitConsume(isPaying());
        // This delayed runnable is not kept in timeoutRunnable, so a later stopUsing does not
        // remove it. When it runs it calls stopUsing again, which the guards allow.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopUsing();
            }
        }, getResources().getInteger(R.integer.pay_finish_close_nfc_time));
    }

    // A transit card pays without verification, so the verify callbacks only start the payment.
    @Override
    protected void onFingerprintCanceled() {
    }

    @Override
    protected void onFingerprintError() {
    }

    @Override
    protected void endTimeout() {
    }

    @Override
    protected void onFingerprintSuccess() {
        preparePayment();
    }

    @Override
    protected void scheduleRetry(long waitTime, long duration) {
    }

    @Override
    protected void onVerifySuccess() {
        preparePayment();
    }
}
