/*
 * Logs the action of each broadcast it receives, then logs an exit marker; it does nothing else.
 * AccountStatusReceiver registers it for the shutdown broadcast when cards remain after sign-out.
 */
package com.meizu.mznfcpay.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mzpay.log.MzPayLog;

public class ShutDownReceiver extends BroadcastReceiver {

    private static final byte[] LOCK = new byte[0];

    public ShutDownReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        MzPayLog.log("ShutDownReceiver", new String[]{"onReceive: " + intent.getAction()});
        MzPayLog.log("ShutDownReceiver", new String[]{"onReceive out"});
    }
}
