/*
 * Reacts to two bank-card broadcast actions by notifying ActionDispatcher that adding has
 * completed or is in progress. It then brings the add-cards screen up through its retry intent,
 * and it does this for any action it receives, including unrecognised ones.
 */
package com.meizu.mznfcpay.bankcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.bankcard.token_v2.view.UnionMixAddBankCardsActivity;
import com.meizu.mznfcpay.util.ActionDispatcher;

/**
 * add bank cards receiver
 */
public class UnionMixAddBankCardsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.meizu.mznfcpay.BANK_CARD_ADD_COMPLETE".equals(intent.getAction())) {
            ActionDispatcher.onAddComplete();
        } else if ("com.meizu.mznfcpay.BANK_CARD_ADDING".equals(intent.getAction())) {
            ActionDispatcher.onAdding();
        }
        Intent launchIntent = UnionMixAddBankCardsActivity.createRetryIntent(context, true);
        // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP removes
        // activities stacked above an existing instance of the screen rather than piling up
        // another copy.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launchIntent);
    }
}
