/*
 * Debounces digital-key vehicle notifications, then refreshes the status of the matching car key.
 * onReceive drops any notification that arrives within 500 ms of the last accepted one and records
 * each accepted time in the static lastUpdateTime. For an accepted notification it posts a delayed
 * task, which hands off to the shared executor. There updateCarStatus looks the key up in
 * BaseCardItemStore and refreshes it only if it is a CarKeyItem.
 */
package com.meizu.mznfcpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.model.BaseCardItem;
import com.meizu.mznfcpay.util.ExecutorHolder;

import java.util.Arrays;

import com.meizu.mznfcpay.db.BaseCardItemStore;
import task.DelayedTaskHelper;
import log.Logger2;

public class RkeCarStatusUpdateReceiver extends BroadcastReceiver {
    /**
     * In milliseconds, this is both the debounce window and the delay before the refresh runs.
     */
    private static final long MAX_TIME_PERIOD = 500;
    /**
     * Static, so the window spans every instance of this receiver. It is updated only when a
     * notification is accepted.
     */
    public static long lastUpdateTime;
    public final DelayedTaskHelper handler = new DelayedTaskHelper();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Logger2.debug("RkeCarStatusUpdateReceiver", "action = " + action);
        if ("org.carconnectivity.android.digitalkey.action.DIGITAL_KEY_NOTIFICATION_FROM_VEHICLE".equals(action)) {
            String keyId = intent.getStringExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_ID");
            // The payload bytes are only logged; the refresh goes by keyId alone.
            byte[] statusByte = intent.getByteArrayExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_VEHICLE_NOTIFICATION");
            Logger2.debug("RkeCarStatusUpdateReceiver", "statusBytes = " + Arrays.toString(statusByte));
            long currentTime = System.currentTimeMillis();
            // Example: with lastUpdateTime at 1000, a notification at 1300 is skipped (300 < 500).
            // One at 1600 is accepted and becomes the new lastUpdateTime, since a skipped
            // notification does not move the window.
            if (currentTime - lastUpdateTime < MAX_TIME_PERIOD) {
                Logger2.debug("RkeCarStatusUpdateReceiver", "to fast, skip");
                return;
            }
            lastUpdateTime = currentTime;
            // The refresh starts 500 ms after the accepted notification, through
            // DelayedTaskHelper. It then moves to the executor in updateCarStatusAsync.
            this.handler.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    RkeCarStatusUpdateReceiver.updateCarStatusAsync(context, keyId);
                }
            }, MAX_TIME_PERIOD);
        }
    }

    public static void updateCarStatusAsync(final Context context, final String keyId) {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                RkeCarStatusUpdateReceiver.updateCarStatus(context, keyId);
            }
        });
    }

    public static void updateCarStatus(Context context, String keyId) {
        Logger2.info("RkeCarStatusUpdateReceiver", "DkRkePassiveEvent no subscriber, do update");
        // Any lookup result that is not a CarKeyItem, null included, fails the instanceof check
        // below, and nothing is refreshed.
        BaseCardItem contactItem = new BaseCardItemStore(context).findCard(keyId);
        if (contactItem instanceof CarKeyItem) {
            CCCCarKeyHelper.refreshCarStatus((CarKeyItem) contactItem);
        }
    }
}
