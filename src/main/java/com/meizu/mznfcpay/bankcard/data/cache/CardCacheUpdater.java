package com.meizu.mznfcpay.bankcard.data.cache;

import android.content.Context;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.db.Provider;

/**
 * Tells the screens that keep bank cards in memory (card list, card bag, detail pages) that a
 * card is about to change, so they load it again from the card table.
 */
public class CardCacheUpdater {

    private CardCacheUpdater() {
    }

    public static void refresh(Context context, String virtualRefId) {
        Logger.withTag("CardCacheUpdater").debug("refresh card " + virtualRefId);
        // Notifies the whole card uri, not one row, so every observer of the table reloads; the id
        // is only logged.
        context.getContentResolver().notifyChange(Provider.cardUri, null);
    }
}
