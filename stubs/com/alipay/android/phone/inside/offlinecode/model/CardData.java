/*
 * Stand-in for the Alipay "inside" SDK's offline-code model com.alipay.android.phone.inside.offlinecode.model.CardData
 * (not served by any registry): one transit card as it is stored on the phone: its identify, the server's card
 * detail (JSON), the card data a code is made from (the offline data, JSON), the card config (JSON of limits such as
 * QR_OG_TIM) and its behaviour record (use counters). The members are those its callers use; the JSON keys are the
 * ones UnifyCardData reads and writes.
 */
package com.alipay.android.phone.inside.offlinecode.model;

import android.text.TextUtils;

import com.alipay.android.phone.inside.offlinecode.rpc.response.base.OfflineDataInfo;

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

    /** The card stored as serializeJson wrote it, or null for empty or unreadable text. */
    public static CardData parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            CardData result = new CardData(jo.optString("cardIdentify", ""));
            result.cardDetail = jo.optString("cardDetail", "");
            result.cardData = jo.optString("cardData", "");
            result.cardConfig = jo.optString("cardConfig", "");
            String record = jo.optString("behaviorRecord", "");
            result.behaviorRecord = TextUtils.isEmpty(record) ? null : BehaviorRecord.parse(record);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The card's number as its card detail names it ("" when none; UnifyCardData carries its own). */
    public String getCardNo() {
        return getJSONCardDetail().optString("cardNo", "");
    }

    /** The card's type as its card detail names it ("" when none; UnifyCardData carries its own). */
    public String getCardType() {
        return getJSONCardDetail().optString("cardType", "");
    }

    /** A record without its identify names no card. */
    public boolean isIllegal() {
        return TextUtils.isEmpty(cardIdentify);
    }

    private static JSONObject json(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                // not a JSON object: read as empty
            }
        }
        return new JSONObject();
    }

    public JSONObject getJSONCardDetail() {
        return json(cardDetail);
    }

    public JSONObject getJSONCardConfig() {
        return json(cardConfig);
    }

    /** The wallet page the card detail names for this card ("" when none). */
    public String getJumpWalletUrl() {
        return getJSONCardDetail().optString("jumpWalletUrl", "");
    }

    /** One limit of the card config (0, no limit, when it is not set). */
    public int getCardConfig(String key) {
        return getJSONCardConfig().optInt(key, 0);
    }

    /** The offline data a code is made from, or null when the card holds none. */
    public OfflineDataInfo getOfflineData() {
        return OfflineDataInfo.parse(cardData);
    }

    /** When the offline data stops being valid, in seconds since the epoch (0 when the card holds none). */
    public long getExpireTime() {
        return json(cardData).optLong("expireTime", 0L);
    }

    public BehaviorRecord getBehaviorRecord() {
        if (behaviorRecord == null) {
            behaviorRecord = new BehaviorRecord();
        }
        return behaviorRecord;
    }

    /** One more code made: counts in both windows. */
    public void incGenerateTimes() {
        getBehaviorRecord().generateMgTimes++;
        getBehaviorRecord().generateOgTimes++;
    }

    /** Starts the og window anew. */
    public void resetOgTimes() {
        getBehaviorRecord().generateOgTimes = 0;
        getBehaviorRecord().checkOgTime = System.currentTimeMillis();
    }

    /** Starts the mg window anew. */
    public void resetMgTimes() {
        getBehaviorRecord().generateMgTimes = 0;
        getBehaviorRecord().checkMgTime = System.currentTimeMillis();
    }

    /** The card data was fetched from the server now. */
    public void refreshUpdateTime() {
        getBehaviorRecord().updateTime = System.currentTimeMillis();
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
