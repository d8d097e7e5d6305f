/*
 * Reacts to NFC reader-field broadcasts by opening the card list, unless the key from
 * MapEncoder.getCardKey is among the added cards. Field-on and field-off both stamp a shared
 * static timestamp. A field-on is acted on only if at least a second has passed since the last
 * stamp, this app is the default payment app and the card list is not already resumed.
 */
package com.meizu.mznfcpay.quickpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.cardlist.AllCardListActivity;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.util.CardUtils;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.util.PaymentDefaultUtils;

public class NfcFieldReceiver extends BroadcastReceiver {

    /**
     * Static so the debounce spans the fresh receiver instance Android creates for each broadcast;
     * starting at 0 lets the first field-on pass.
     */
    private static long lastFieldTimeMillis = 0;
    private static String lastAction;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isCardAdded(context)) {
            return;
        }
        String action = intent.getAction();
        Logger.get("NfcFieldReceiver").debug("On receiver nfc field action: " + action);
        if ("com.android.nfc_extras.action.RF_FIELD_ON_DETECTED".equals(action)) {
            long current = System.currentTimeMillis();
            // Math.abs also lets the event through when the clock moved back. Example: field off
            // at 5000 ms, then field on at 5600 ms, gives 600, so the field-on is ignored.
            if (Math.abs(current - lastFieldTimeMillis) >= 1000) {
                // Returning here leaves the timestamp untouched, so the next field-on is checked
                // again at once.
                if (!PaymentDefaultUtils.isDefaultPaymentApp(context)) {
                    Logger.get("NfcFieldReceiver").debug("Not the default payment.");
                    return;
                }
                Logger.get("NfcFieldReceiver").debug("on field detected:" + Math.abs(current - lastFieldTimeMillis));
                lastAction = "com.android.nfc_extras.action.RF_FIELD_ON_DETECTED";
                lastFieldTimeMillis = System.currentTimeMillis();

                if (!AllCardListActivity.isResumed2()) {
                    jumpToCardList(context);
                } else {
                    Logger.get("NfcFieldReceiver").debug("Home page showing, skip.");
                }
            }
        } else if ("com.android.nfc_extras.action.RF_FIELD_OFF_DETECTED".equals(action)) {
            lastAction = "com.android.nfc_extras.action.RF_FIELD_OFF_DETECTED";
            lastFieldTimeMillis = System.currentTimeMillis();
        }
    }


    private void jumpToCardList(Context context) {
        Intent intent = AllCardListActivity.createIntent(context, 2, true);
        // NEW_TASK is required because a receiver's context has no activity task to start into.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("card_class", 0);
        context.startActivity(intent);
        Logger.get("NfcFieldReceiver").debug("jump2CardList-->");
    }


    private boolean isCardAdded(Context context) {
        String n = MapEncoder.getCardKey(MeizuPayApp.getInstance());
        return CardUtils.getAddedCards(context).contains(n);
    }

}
