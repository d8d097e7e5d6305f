package com.meizu.mznfcpay.bankcard.data.store;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the bank card ids that BankCardEventHandler collects, one preference set per type
 * (0: cards to refresh, 1, 2: cards with an action running). Saving adds to what is stored.
 */
public class CardIdStore {
    private static final String PREFS = "bank_card_ids";

    private CardIdStore() {
    }

    public static void saveTypeZeroIds(Context context, Set<String> ids) {
        save(context, "type_0", ids);
    }

    public static void saveTypeOneIds(Context context, Set<String> ids) {
        save(context, "type_1", ids);
    }

    public static void saveTypeTwoIds(Context context, Set<String> ids) {
        save(context, "type_2", ids);
    }

    private static void save(Context context, String key, Set<String> ids) {
        // Null or empty input leaves the store untouched, so saving never clears a type.
        if (context == null || ids == null || ids.isEmpty()) {
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied because the set from getStringSet must not be modified in place.
        Set<String> all = new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
        all.addAll(ids);
        // apply writes to disk in the background; later reads already see the new set.
        prefs.edit().putStringSet(key, all).apply();
    }
}
