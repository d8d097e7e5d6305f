/*
 * Receives broadcasts and, only for the ACTION_WAKEUP action, logs the "type" extra; nothing else
 * is done with it.
 */
package com.meizu.mznfcpay.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.common.log.Logger;

public class ExportWakeupReceiver extends BroadcastReceiver {
    private static final String TAG = "ExportWakeupReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info(TAG, "onReceive: ");
        // A null intent is ignored after the first log line.
        if (intent == null) {
            return;
        }
        if ("com.meizu.mznfcpay.export.ACTION_WAKEUP".equals(intent.getAction())) {
            String type = intent.getStringExtra("type");
            Logger.info(TAG, "onReceive: type = " + type);
        }
    }
}
