/*
 * Handles a broadcast that starts activation of a blank NFC car key. Rooted devices and requests
 * with no blank key present are turned away; otherwise the receive time is recorded. For the
 * prepare-write action it either asks for privacy permission when the user is not logged in, or
 * activates on a background executor. Activation pauses the cards update listener, stops entrance
 * polling and waits, marks the listener active, and asks it to write LCN data if an NFC field is
 * present. A sync-completed event runs the same background activation whenever the listener says
 * it should.
 */
package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.IpcCallback;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.event.SyncEvent;
import com.meizu.mznfcpay.quickpay.NfcFieldState;
import com.meizu.mznfcpay.settings.PrivacyDialogActivity;
import com.meizu.mznfcpay.smartcard.EntrancePoller;
import com.meizu.mznfcpay.smartcard.HeadsUpSwitchController;
import com.meizu.mznfcpay.sync.CardSyncService;
import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.cloud.base.utils.RootUtils;
import com.meizu.mznfcpay.util.ExecutorHolder;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class ActivateNfcCarkeyReceiver extends BroadcastReceiver {
    private static final String TAG = "ActiveNfcCarkeyReceiver";
    public static long lastReceiveTime = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Rooted devices are rejected before any state changes, so lastReceiveTime is left
        // untouched.
        if (RootUtils.isRooted(MeizuPayApp.getApp())) {
            log.Logger2.warn(TAG, "ROOT Device is disallowed!!!");
            return;
        }

        // 只有当存在空白车钥匙时，才允许处理激活请求
        if (!CardsUpdateListener.hasBlankCarKey(context)) {
            log.Logger2.info(TAG, "onReceive: no nfc blank carkey!");
            return;
        }

        // Recorded for any action once both checks pass, even one other than prepare-write;
        // getLastReceiveTime exposes it.
        lastReceiveTime = System.currentTimeMillis();

        if ("com.meizu.mznfcpay.intent.ACTION_PREPARE_WRITE_LCN_DATA".equals(intent.getAction())) {
            if (!AccountUtils.isLoggedIn()) {
                // When not logged in, activation is not started here; if permission is granted in
                // the dialog, only the card sync service is started.
                IpcCallback.Stub callback = new IpcCallback.Stub() {
                    @Override
                    public void onCallback(Bundle response) {
                        boolean hasPermission = response.getBoolean("hasPermission");
                        if (hasPermission) {
                            context.startService(new Intent(context, CardSyncService.class));
                        }
                    }
                };
                PrivacyDialogActivity.requestPermission(MeizuPayApp.getApp(), callback);
            } else {
                activateInBackground();
            }
        }
    }

    public static void activateInBackground() {
        log.Logger2.info(TAG, "doActivate..");
        // doActivate can sleep for two seconds, so it runs on the shared executor instead of the
        // receiver's thread.
        ExecutorHolder.getExecutor().execute(() -> doActivate());
    }

    public static long getLastReceiveTime() {
        return lastReceiveTime;
    }

    public static void doActivate() {
        // Pausing first keeps the listener from handling card updates while polling is torn down.
        CardsUpdateListener.getInstance().pause();
        if (EntrancePoller.getInstance().isPolling()) {
            log.Logger2.info(TAG, "doActivate, stop SmartCardSwitchPollingTask");
            // While the heads-up switch is showing, polling is stopped through its controller
            // (argument true); otherwise the poller is stopped directly.
            if (HeadsUpSwitchController.getInstance().isShowing()) {
                HeadsUpSwitchController.getInstance().stopPolling(true);
            } else {
                EntrancePoller.getInstance().stop();
            }
            // Waits 2000 ms only when polling was active, so the stop can take effect before
            // activation.
            ThreadUtils.sleep(2000);
        }
        CardsUpdateListener.setActive(true);
        log.Logger2.info(TAG, "doActivate: isOnField = " + NfcFieldState.getDefault().isOnField());
        // With no field present, only the active flag is set; the LCN write is requested only if
        // the field is on at this moment.
        if (NfcFieldState.getDefault().isOnField()) {
            log.Logger2.info(TAG, "doActivate: nfc field on, notify write lcn data...");
            CardsUpdateListener.getInstance().notifyWriteLcnData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncCompletedEvent(SyncEvent syncEvent) {
        log.Logger2.info(TAG, "onSyncCompletedEvent: " + syncEvent.success);

        // Runs on the main thread whatever the sync result; activation depends only on
        // shouldActivate, not on syncEvent.success.
        if (CardsUpdateListener.shouldActivate()) {
            activateInBackground();
        }
    }

}
