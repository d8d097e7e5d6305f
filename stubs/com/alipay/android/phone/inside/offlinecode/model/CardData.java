/*
 * Stand-in for the Alipay "inside" SDK's offline-code model com.alipay.android.phone.inside.offlinecode.model.CardData
 * (not served by any registry): one transit card as it is stored on the phone: its identify, the server's card
 * detail, the card data and config a code is made from, and its behaviour record. Only what UnifyCardData
 * builds on is here; the JSON keys are the ones UnifyCardData reads and writes.
 */
package com.alipay.android.phone.inside.offlinecode.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CardData {
    public String cardIdentify;
    public String cardDetail;
    public String cardData;
    public String cardConfig;
    public BehaviorRecord behaviorRecord;

    public CardData() {
    }

    public CardData(String identify) {
        this.cardIdentify = identify;
    }

    /** The base card has no number of its own (UnifyCardData carries one). */
    public String getCardNo() {
        return "";
    }

    /** The base card has no type of its own (UnifyCardData carries one). */
    public String getCardType() {
        return "";
    }

    /** A record without its identify names no card. */
    public boolean isIllegal() {
        return TextUtils.isEmpty(cardIdentify);
    }

    public String serializeJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("cardIdentify", cardIdentify);
            result.put("cardDetail", cardDetail);
            result.put("cardData", cardData);
            result.put("cardConfig", cardConfig);
            if (behaviorRecord != null) {
                result.put("behaviorRecord", behaviorRecord.serializeJson());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }
}
