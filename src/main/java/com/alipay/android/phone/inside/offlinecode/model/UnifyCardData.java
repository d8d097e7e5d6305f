/*
 * Holds one card record of the unified kind and turns it to and from a JSON string. parse reads
 * each key with a default, so absent keys become "" or 0, and it builds the nested behavior record
 * only when that string is non-empty. It then copies the values onto a new instance, including the
 * inherited cardIdentify, cardDetail, cardData and cardConfig fields. serializeJson writes the
 * same key names back, so a parsed record can be stored and parsed again.
 */
package com.alipay.android.phone.inside.offlinecode.model;

import android.text.TextUtils;

import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class UnifyCardData extends CardData {
    public String userInst;
    public String userId;
    public String aimedChannelModel;
    public String cardType;
    public String cardNo;

    public int userAuthValidSeconds;
    public int merAuthExpireSeconds;
    public int singleQuotaAmount;

    public UnifyCardData() {
        super();
    }

    public UnifyCardData(String identify) {
        super(identify);
    }

    /**
     * Returns null for null or empty input, and also when the text is not valid JSON, because
     * result is assigned only after every read has succeeded; the exception is logged and
     * swallowed. Example: "{}" yields an instance with every string field "", every int 0 and
     * behaviorRecord null.
     */
    public static UnifyCardData parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        UnifyCardData result = null;
        try {
            JSONObject jo = new JSONObject(json);
            String identify = jo.optString("cardIdentify", "");
            String userInst = jo.optString("userInst", "");
            String userId = jo.optString("userId", "");
            String aimCode = jo.optString("aimedChannelModel", "");
            String cardType = jo.optString("cardType", "");
            String cardNo = jo.optString("cardNo", "");
            String cardDetail = jo.optString("cardDetail", "");
            String cardData = jo.optString("cardData", "");
            String cardConfig = jo.optString("cardConfig", "");
            String behaviorRecordJson = jo.optString("behaviorRecord", "");
            BehaviorRecord behaviorRecord = null;
            // An absent or empty behaviorRecord skips BehaviorRecord.parse, so the field stays
            // null instead of holding an empty record.
            if (!TextUtils.isEmpty(behaviorRecordJson)) {
                behaviorRecord = BehaviorRecord.parse(behaviorRecordJson);
            }
            int userAuthValidSeconds = jo.optInt("userAuthValidSeconds", 0);
            int merAuthExpireSeconds = jo.optInt("merAuthExpireSeconds", 0);
            int singleQuotaAmount = jo.optInt("singleQuotaAmount", 0);
            // Built with the no-arg constructor, so the identify value is set directly on
            // cardIdentify below rather than passed in.
            result = new UnifyCardData();
            result.userInst = userInst;
            result.userId = userId;
            result.aimedChannelModel = aimCode;
            result.cardType = cardType;
            result.cardNo = cardNo;
            result.cardIdentify = identify;
            result.cardDetail = cardDetail;
            result.cardData = cardData;
            result.cardConfig = cardConfig;
            result.behaviorRecord = behaviorRecord;
            result.userAuthValidSeconds = userAuthValidSeconds;
            result.merAuthExpireSeconds = merAuthExpireSeconds;
            result.singleQuotaAmount = singleQuotaAmount;
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().info("inside", t);
        }
        return result;
    }

    public String getAimedChannelModel() {
        return aimedChannelModel;
    }

    @Override
    public String getCardNo() {
        return cardNo;
    }

    @Override
    public String getCardType() {
        return cardType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserInst() {
        return userInst;
    }

    /**
     * A failing put is logged, and the partly filled object is still returned as text. With
     * Android's JSONObject, putting a null string value leaves that key out, and parse later reads
     * the missing key back as "".
     */
    @Override
    public String serializeJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("cardIdentify", this.cardIdentify);
            result.put("userInst", userInst);
            result.put("userId", userId);
            result.put("aimedChannelModel", aimedChannelModel);
            result.put("cardType", cardType);
            result.put("cardNo", cardNo);
            result.put("cardDetail", cardDetail);
            result.put("cardData", cardData);
            result.put("cardConfig", cardConfig);
            // The nested record is written as its serialized string, which matches parse reading
            // it with optString.
            if (behaviorRecord != null) {
                result.put("behaviorRecord", behaviorRecord.serializeJson());
            }
            result.put("userAuthValidSeconds", userAuthValidSeconds);
            result.put("merAuthExpireSeconds", merAuthExpireSeconds);
            result.put("singleQuotaAmount", singleQuotaAmount);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().info("inside", t);
        }
        return result.toString();
    }
}
