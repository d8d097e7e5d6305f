/*
 * Listens for the bank-wipe-success broadcast. It logs the virtual card reference id and marks the
 * device as holding no bank card through CardStateController; other actions are ignored.
 */
package com.meizu.mznfcpay.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.CardStateController;
import com.mzpay.log.MzPayLog;

public class BankCardWipeResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // With the constant first, a null action just fails the check.
        if ("com.meizu.intent.MP_WIPE_BANK_SUCCESS".equals(intent.getAction())) {
            String virtualCardRefId = intent.getStringExtra("virtualCardRefId");
            MzPayLog.log("BankCardWipeResultReceiver", "virtualCardRefId: " + virtualCardRefId);
            CardStateController.setHasBankCard(false);
        }
    }
}
