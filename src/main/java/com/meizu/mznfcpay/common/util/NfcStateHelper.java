/*
 * Passes the system's NFC adapter state broadcasts to a single listener at a time: register
 * replaces any earlier receiver with a new one bound to the given listener, and unregister removes
 * it. Both methods are synchronized on the class, so they cannot overlap on the shared receiver.
 */
package com.meizu.mznfcpay.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells one listener when the NFC adapter has been switched on or off (the system's adapter
 * state broadcast: 3 on, 1 off), until it is unregistered.
 */
public final class NfcStateHelper {

    public interface NfcStateListener {
        void onCloseResult(boolean success);

        void onOpenResult(boolean success);
    }

    /**
     * Only one receiver exists at a time; it is non-null only between register and unregister.
     */
    private static BroadcastReceiver sReceiver;

    private NfcStateHelper() {
    }

    public static synchronized void register(Context context, final NfcStateListener listener) {
        // Drops the earlier receiver first, so a second register replaces the old listener instead
        // of leaving both registered.
        unregister(context);
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra reads as 1 and so reaches onCloseResult; any state
                // other than 3 or 1 is ignored.
                int state = intent.getIntExtra("android.nfc.extra.ADAPTER_STATE", 1);
                if (state == 3) {
                    listener.onOpenResult(true);
                } else if (state == 1) {
                    listener.onCloseResult(true);
                }
            }
        };
        // Registered on the application context, and unregister uses that context too, so any
        // Context may be passed to either call.
        context.getApplicationContext().registerReceiver(sReceiver,
                new IntentFilter("android.nfc.action.ADAPTER_STATE_CHANGED"));
    }

    public static synchronized void unregister(Context context) {
        if (sReceiver != null) {
            context.getApplicationContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }
}
