/*
 * Stand-in for the Alipay "inside" SDK's card store com.alipay.android.phone.inside.offlinecode.storage.CardDataStorage
 * (not served by any registry): the bus cards kept on the phone, one record per card identify (card type and number).
 * The real one keeps them in the security guard's store, which does not exist here; this one keeps each record's
 * JSON in the SDK's private preferences (EncryptPrefUtil), with the records read in this process held in memory.
 */
package com.alipay.android.phone.inside.offlinecode.storage;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.android.phone.inside.offlinecode.model.CardData;
import com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardDataStorage {
    private static final String GROUP = "offlinecode";
    private static final CardDataStorage INSTANCE = new CardDataStorage();
    private final Map<String, CardData> cards = new ConcurrentHashMap<>();

    private CardDataStorage() {
    }

    public static CardDataStorage getInstance() {
        return INSTANCE;
    }

    /** The identify of a card: its type and number joined by "_" (either left out when empty). */
    public static String getCardIdentify(String cardType, String cardNo) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(cardType)) {
            sb.append(cardType);
        }
        if (!TextUtils.isEmpty(cardNo)) {
            if (sb.length() > 0) {
                sb.append("_");
            }
            sb.append(cardNo);
        }
        return sb.toString();
    }

    /** The stored card, or null when none is stored under the identify (or its record names no card). */
    public CardData getCardData(Context context, String cardIdentify) {
        if (TextUtils.isEmpty(cardIdentify)) {
            return null;
        }
        CardData data = cards.get(cardIdentify);
        if (data == null) {
            data = CardData.parse(EncryptPrefUtil.getString(GROUP, "card_data_" + cardIdentify, null));
            if (data == null || data.isIllegal()) {
                return null;
            }
            cards.put(cardIdentify, data);
        }
        return data;
    }

    public void saveCardData(Context context, CardData data) {
        if (data == null || data.isIllegal()) {
            return;
        }
        cards.put(data.cardIdentify, data);
        EncryptPrefUtil.putString(GROUP, "card_data_" + data.cardIdentify, data.serializeJson());
    }
}
