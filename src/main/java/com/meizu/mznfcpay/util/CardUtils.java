package com.meizu.mznfcpay.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.db.Provider;

import java.util.ArrayList;
import java.util.List;

/**
 * Card lookups over the local card table.
 */
public class CardUtils {

    /**
     * The aids of the cards added on this phone, in table order; rows without an aid are left out.
     */
    public static List<String> getAddedCards(Context context) {
        List<String> aids = new ArrayList<>();
        Cursor c = context.getContentResolver().query(Provider.cardUri, new String[]{"card_aid"}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    String aid = c.getString(0);
                    if (!TextUtils.isEmpty(aid)) {
                        aids.add(aid);
                    }
                }
            } finally {
                c.close();
            }
        }
        return aids;
    }

    /**
     * The icon of a card issuer (a digital currency wallet's operator), as the supported card list
     * keeps it under the issuer's app id; null when the list has none.
     */
    public static String getIssuerIconUrl(String issuerId) {
        if (TextUtils.isEmpty(issuerId)) {
            return null;
        }
        Cursor c = MeizuPayApp.getInstance().getContentResolver().query(Provider.supportedCardUri,
                new String[]{"icon"}, "app_id=?", new String[]{issuerId}, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
