/*
 * Forwards Upay notifications to UpayNotificationService, but only when CardSyncState reports
 * trades as synced. Otherwise the notification is logged and dropped.
 */
package com.meizu.mznfcpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.UpayNotificationService;
import com.meizu.mznfcpay.sync.CardSyncState;

import applog.AppLogger;

public class UpayNotificationReceiver extends BroadcastReceiver {
    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        AppLogger.withTag("UpayNotificationReceiver").info("Received Upay Notification");
        if (!CardSyncState.isTradeSynced(context)) {
            AppLogger.withTag("UpayNotificationReceiver").warn("Trade not synced. Skip");
            return;
        }
        // The incoming intent itself is retargeted, so its action and extras travel with it to the
        // service.
        intent.setClass(context, UpayNotificationService.class);
        MeizuPayApp.launchService(context, intent);
    }
}
