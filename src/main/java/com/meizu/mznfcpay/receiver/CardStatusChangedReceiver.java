/*
 * Hands card-status-changed broadcasts to CardStatusChangedService while holding a partial wake
 * lock, so the CPU stays on until the service runs. The lock is one static wake lock, created
 * lazily and guarded by the lock object; releaseWakeLock lets a service drop it using its start
 * id.
 */
package com.meizu.mznfcpay.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.meizu.mznfcpay.bankcard.CardStatusChangedService;

public class CardStatusChangedReceiver extends BroadcastReceiver {

    static PowerManager.WakeLock wakeLock = null;
    static final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CardStatusReceiver", "onReceive " + intent.getAction());
        if ("com.meizu.mznfcpay.ACTION_CARD_STATUS_CHANGED".equals(intent.getAction())) {
            intent.setClass(context, CardStatusChangedService.class);
            startServiceWithWakeLock(context, intent);
        }
    }


    public static void startServiceWithWakeLock(Context context, Intent intent) {
        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartingAlertService");
                // Not reference-counted, so any number of acquires is undone by a single release.
                wakeLock.setReferenceCounted(false);
            }

            // Acquired with no timeout before startService, so it stays held until releaseWakeLock
            // succeeds.
            wakeLock.acquire();
            context.startService(intent);
        }
    }

    public static void releaseWakeLock(Service service, int startId) {
        synchronized (lock) {
            // stopSelfResult returns true only if startId is the service's latest start; if a
            // newer start is pending, the service keeps running and the lock stays held.
            if (wakeLock != null && service.stopSelfResult(startId)) {
                wakeLock.release();
            }
        }
    }

}
