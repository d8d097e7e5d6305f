package com.meizu.mznfcpay.carkey.utils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.Provider;

/**
 * Tells the screens that show car keys that a key's stored state changed: they watch the card
 * provider, so a change notice on the card URI makes them reload.
 */
public class CarKeyStatusRefresher {

    public static void refresh() {
        // A null observer means every observer registered on the card URI is told, including the
        // caller's own.
        MeizuPayApp.getInstance().getContentResolver().notifyChange(Provider.cardUri, null);
    }
}
