package com.meizu.mznfcpay.bankcard.mvp.data;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the rest of the app that a bank card was activated, or deleted by its issuer, by a local
 * broadcast within the app's package carrying the card's virtual ref id.
 */
public class CardActivationNotifier {
    public static final String ACTION_CARD_ACTIVATED = "com.meizu.mznfcpay.action.BANK_CARD_ACTIVATED";
    public static final String ACTION_CARD_DELETED = "com.meizu.mznfcpay.action.BANK_CARD_DELETED";
    public static final String EXTRA_VIRTUAL_CARD_REF_ID = "virtual_card_ref_id";

    private CardActivationNotifier() {
    }

    public static void notifyActivated(Context context, String virtualCardRefId) {
        // A null context sends nothing and raises no error.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CARD_ACTIVATED);
        // setPackage limits delivery to receivers inside this app's own package. Without it, any
        // installed app listening for this action would receive the card's ref id.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_VIRTUAL_CARD_REF_ID, virtualCardRefId);
        context.sendBroadcast(intent);
    }

    public static void onCardDeleted(Context context, String virtualCardRefId) {
        if (context == null) {
            return;
        }
        // This is the same delivery rule as notifyActivated; only the action differs.
        Intent intent = new Intent(ACTION_CARD_DELETED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_VIRTUAL_CARD_REF_ID, virtualCardRefId);
        context.sendBroadcast(intent);
    }
}
