/*
 * Drives NFC pay activation for a union bank card from progress intents. onStartCommand queues
 * each intent on a background HandlerThread, where handleCardStatus re-reads the card from
 * BankCardDao. On a DOWNLOAD event below 100 percent, while the canActivate gate is open, it may
 * request activation through UpayManager, marks the card as activating and starts a 180-second
 * timeout. The callback's success, the callback's error or the timer's expiry each write a final
 * status to BankCardDao. Success and expiry reopen the gate, while an error leaves it closed until
 * the timer finishes.
 */
package com.meizu.mznfcpay.bankcard;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.mzserver.UpayManager;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.util.ActionDispatcher;

import com.meizu.mznfcpay.bankcard.mvp.data.BankCardDao;

import log.Logger2;

/**
 * 银联卡激活service
 */
public class UnionNFCPayActivateService extends Service {
    private static final String TAG = "UnionNFCPayActivateService";

    public BankCardItem cardItem;

    public int progress;

    public int activateStep;

    /**
     * Gate letting one activation attempt run at a time. The first attempt closes it, and it is
     * reopened by cancelCountDownTimer or by the timer's onFinish.
     */
    public boolean canActivate = true;

    public String eventName;

    public UpayManager upayManager;

    public String virtualCardRefId;

    public   CountDownTimer countDownTimer;

    public ActivateHandler  handler;
    public Looper looper;

    public final class ActivateHandler extends Handler {
        public ActivateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            Intent intent = (Intent) msg.obj;
            if (intent != null) {
                handleCardStatus(intent);
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        // Priority 10 is the background thread priority, so card lookups and database writes run
        // off the main thread at low priority.
        HandlerThread thread = new HandlerThread(TAG, 10);
        thread.start();
        looper = thread.getLooper();
        handler = new ActivateHandler(looper);
        upayManager = UpayManager.getInstance(MeizuPayApp.getAppContext(), null);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper ends the HandlerThread, and messages still waiting in its queue are
        // dropped.
        looper.quit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ActionDispatcher.getInstance().keepForeground(this);
        Message message = handler.obtainMessage();
        message.arg1 = startId;
        message.obj = intent;
        handler.sendMessage(message);
        // With START_NOT_STICKY, if the process is killed the service is not restarted, so an
        // activation in flight is not resumed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        stopSelf();
    }

    public final void handleCardStatus(Intent intent) {
        progress = intent.getIntExtra("NFC_ACTIVATE_PROGRESS", 0);
        eventName = intent.getStringExtra("EVENT_NAME");
        virtualCardRefId = intent.getStringExtra("VIRTUAL_CARD_REFID");
        cardItem = BankCardDao.queryByRefId(MeizuPayApp.getAppContext(), virtualCardRefId);
        // The id comparison makes sure the status written later belongs to the card that the
        // intent names.
        if (cardItem == null || cardItem.isInvalid() || !TextUtils.equals(virtualCardRefId, cardItem.getVirtualCardRefId())) {
            Logger2.debug(TAG, "--handleCardStatus-- no  match  return");
            return;
        }

        if (TextUtils.equals(eventName, "DOWNLOAD")) {
            // Example: progress 40 sets step 1 and can start activation, while progress 100 sets
            // step 2 and skips it. Progress above 100 leaves activateStep at its previous value,
            // because neither branch matches.
            if (progress < 100) {
                activateStep = 1;
            } else if (progress == 100) {
                activateStep = 2;
            }
            if (activateStep == 1 && canActivate) {
                // The timer, status 2 and report below run even when the card no longer needs
                // activation. Such a card still waits the full 180 seconds and ends with report 5
                // from onFinish.
                if (cardItem.needActivate()) {
                    requestActivation(cardItem);
                }
                canActivate = false;
                startCountDownTimer(cardItem);
                cardItem.setActivateStatus(2);
                cardItem.setVirtualCardRefId(virtualCardRefId);
                reportActivateStatus(cardItem, 1);
            }
        }


    }

    /**
     * onResult cancels the timer and reports 2. onError reports 5 but leaves the timer running, so
     * onFinish later reports 5 again and reopens the gate.
     */
    public final void requestActivation(final BankCardItem item) {
        final String virtualCardRefId = item.getVirtualCardRefId();
        upayManager.activateNfcPay(virtualCardRefId, new ICardWalletCallback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                item.setActivateStatus(0);
                reportActivateStatus(item, 5);
            }

            @Override
            public void onResult(Bundle result) {
                cancelCountDownTimer();
                item.setActivateStatus(1);
                reportActivateStatus(item, 2);
            }
        });
    }

    public void startCountDownTimer(final BankCardItem item) {
        // The timer runs 180 * 1000 ms, which is three minutes, with one-second ticks. onTick is
        // empty, so only expiry has an effect.
        countDownTimer = new CountDownTimer(180 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger2.debug(TAG, "onFinish ");
                item.setActivateStatus(0);
                reportActivateStatus(item, 5);
                cancel();
                canActivate = true;
            }
        };
        countDownTimer.start();
    }

    public void cancelCountDownTimer() {
        if (countDownTimer != null) {
            Logger2.debug(TAG, "---cancelCountDownTimer--- ");
            countDownTimer.cancel();
        }
        // Reopening the gate lets the next DOWNLOAD event below 100 start a new attempt.
        canActivate = true;
    }

    /**
     * Callers set the item's activate status just before calling. The codes written here are 1
     * when an attempt starts, 2 on onResult, and 5 on onError or timer expiry.
     */
    public static void reportActivateStatus(BankCardItem item, int status) {
        BankCardDao.updateActivateStatus(MeizuPayApp.getAppContext(), item.getVirtualCardRefId(), "", -1, status, item.buildExtraData());
    }
}
