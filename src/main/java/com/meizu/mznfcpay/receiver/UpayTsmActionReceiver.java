/*
 * Forwards each received broadcast, with its action and extras, to UpayTsmActionService by
 * retargeting the same intent and starting it through MeizuPayApp.launchService.
 */
package com.meizu.mznfcpay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.bankcard.UpayTsmActionService;
import com.meizu.mznfcpay.common.log.Logger;

public class UpayTsmActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.get("UpayTsmActionReceiver").info("Received Upay TSM action");

        // setClass makes the intent explicit, so only that service gets it.
        intent.setClass(context, UpayTsmActionService.class);
        MeizuPayApp.launchService(context, intent);
    }

}
