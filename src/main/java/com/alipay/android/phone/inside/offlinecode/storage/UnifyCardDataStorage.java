/*
 * Keeps each user's transit card records in the security-guard dynamic data store, with a
 * per-process in-memory cache in front of it. Each channel-model/user pair has one store key whose
 * value is a JSON object mapping card identifiers to serialized card JSON, plus a
 * "selectedCardIdentify" entry naming the card saved last. Reads run getCardData, then
 * getCardDataByCard, then getCardMapByUser, which reads the store only when the cache lacks the
 * key. Writes run saveCardData, then saveCardDataByCard, then saveCardMapByUser, which updates the
 * cache and then the store.
 */
package com.alipay.android.phone.inside.offlinecode.storage;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.offlinecode.model.UnifyCardData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnifyCardDataStorage {
    static final String TAG = "inside";
    /**
     * Parsed card maps keyed by store key, created lazily by the read and write paths; an empty or
     * unparsable store value is never put here, so every later call for that key reads the store
     * again.
     */
    private Map<String, JSONObject> cardDataByUser = null;

    private static UnifyCardDataStorage instance;
    /**
     * Fetched once and then reused; if fetching threw, it stays null and the next call tries
     * again.
     */
    private IDynamicDataStoreComponent mDynamicStore;

    private UnifyCardDataStorage() {
    }

    public static UnifyCardDataStorage getInstance() {
        if (instance == null) {
            instance = new UnifyCardDataStorage();
        }

        return instance;
    }

    private String getStoreKeyByUser(String aimedChannelModel, String userId) {
        // This only logs: the key is still built, and a null part becomes literal text, e.g. model
        // "A" with userId null gives "unify_traffic_card_data_A_null".
        if (TextUtils.isEmpty(aimedChannelModel) && TextUtils.isEmpty(userId)) {
            LoggerFactory.getTraceLogger().info(TAG, "UnifyCardDataStorage::getDefautlCodeKey > userid empty!");
        }
        return "unify_traffic_card_data_" + aimedChannelModel + "_" + userId;
    }

    /**
     * Note the argument order, user first and channel second; empty parts are skipped along with
     * their separator, e.g. ("u1","ch") gives "ch_u1", ("u1",null) gives "u1", and both empty give
     * "".
     */
    public static String getCardIdentify(String userId, String aimedChannelId) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(aimedChannelId)) {
            sb.append(aimedChannelId);
        }
        if (!TextUtils.isEmpty(userId)) {
            if (sb.length() > 0) {
                sb.append("_");
            }
            sb.append(userId);
        }
        return sb.toString();
    }

    private String getStoreKeyOfSelectedCardIdentify() {
        return "selectedCardIdentify";
    }

    /**
     * May return null when SecurityGuardManager throws, since the exception is only logged.
     */
    private IDynamicDataStoreComponent getDynamicStore(Context context) {
        if (mDynamicStore != null) {
            LoggerFactory.getTraceLogger().info(TAG, "UnifyCardDataStorage:: 000");
            return mDynamicStore;
        }
        LoggerFactory.getTraceLogger().info(TAG, "UnifyCardDataStorage:: 001");
        try {
            SecurityGuardManager s = SecurityGuardManager.getInstance(context);
            mDynamicStore = s.getDynamicDataStoreComp();
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().info(TAG, e);
        }
        LoggerFactory.getTraceLogger().info(TAG, "UnifyCardDataStorage:: 002");
        return mDynamicStore;
    }

    private String getCardDataByCard(Context context, String aimedChannelModel, String userId,
                                     String cardIdentify) {
        String data = null;
        JSONObject cardMap = getCardMapByUser(context, aimedChannelModel, userId);
        if (cardMap != null) {
            try {
                // Without an explicit identify, fall back to the last selected card
                String selectedIdentify = cardIdentify;
                // With no explicit identify, the map's selected entry is used; if that entry is
                // absent, "" is looked up instead.
                if (TextUtils.isEmpty(cardIdentify)) {
                    selectedIdentify = cardMap.optString(getStoreKeyOfSelectedCardIdentify(), "");
                }
                LoggerFactory.getTraceLogger().info("unifyTraffic", "getCardDataByCard:" + cardIdentify + "|" + selectedIdentify + "|" + cardMap);
                // Null when the map has no entry under the chosen identify.
                data = cardMap.optString(selectedIdentify, null);
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().info(TAG, e);
            }
        }
        return data;
    }

    /**
     * Returns the cached JSONObject itself, so saveCardDataByCard's edits to it change the cache
     * directly before being written; null when the store holds nothing usable.
     */
    public JSONObject getCardMapByUser(Context context, String aimedChannelModel,
                                       String userId) {
        if (cardDataByUser == null) {
            cardDataByUser = new HashMap<String, JSONObject>();
        }

        String key = getStoreKeyByUser(aimedChannelModel, userId);
        if (!cardDataByUser.containsKey(key)) {
            IDynamicDataStoreComponent storeComp = getDynamicStore(context);
            try {
                String cardData = storeComp.getString(key);
                // An empty value or bad JSON leaves the key uncached and the method returns null.
                if (!TextUtils.isEmpty(cardData)) {
                    try {
                        JSONObject cardMap = new JSONObject(cardData);
                        cardDataByUser.put(key, cardMap);
                    } catch (Throwable e) {
                        LoggerFactory.getTraceLogger().info(TAG, e);
                    }
                }
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().info(TAG, e);
            }
        }
        return cardDataByUser.get(key);
    }

    private void saveCardMapByUser(Context context, String aimedChannelModel, String userId,
                                   JSONObject cardMap) {
        String key = getStoreKeyByUser(aimedChannelModel, userId);
        if (cardDataByUser == null) {
            cardDataByUser = new HashMap<String, JSONObject>();
        }
        // The cache is updated before the store write, so later reads in this process see the new
        // map even if putString fails.
        cardDataByUser.put(key, cardMap);

        IDynamicDataStoreComponent storeComp = getDynamicStore(context);
        try {
            storeComp.putString(key, cardMap.toString());
        } catch (Throwable t) {
            LoggerFactory.getExceptionLogger().addException("busCode", "SaveCardByUserEx", t);
        }
    }

    private void saveCardDataByCard(Context context, String aimedChannelModel, String userId,
                                    String cardIdentify, String cardData) {
        JSONObject cardMap = getCardMapByUser(context, aimedChannelModel, userId);
        if (cardMap == null) {
            cardMap = new JSONObject();
        }
        try {
            // An existing entry under the same identify is replaced; the selected entry lives in
            // the same JSON object as the card entries.
            cardMap.put(cardIdentify, cardData);
            cardMap.put(getStoreKeyOfSelectedCardIdentify(), cardIdentify);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().info(TAG, e);
        }
        saveCardMapByUser(context, aimedChannelModel, userId, cardMap);
    }

    public void saveCardData(Context context, UnifyCardData data) {
        String userId = data.getUserId();
        String aimedChannelMode = data.getAimedChannelModel();
        // Store key and identify both come from the same user id and channel model, so along this
        // path each stored map holds one card entry plus the selected entry.
        String cardIdentify = getCardIdentify(userId, aimedChannelMode);
        saveCardDataByCard(context, aimedChannelMode, userId, cardIdentify,
                data.serializeJson());
    }

    /**
     * Removing the whole map also drops the selected-card entry, since it is stored in the same
     * map.
     */
    public void clearCardByUser(Context context, String aimedChannelModel, String userId) {
        String key = getStoreKeyByUser(aimedChannelModel, userId);
        if (cardDataByUser != null) {
            cardDataByUser.remove(key);
        }
        IDynamicDataStoreComponent storeComp = getDynamicStore(context);
        try {
            storeComp.removeString(key);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().info(TAG, e);
        }
    }

    public UnifyCardData getCardData(Context context, String aimedChannelModel, String userId,
                                     String cardUniqueId) {
        String cardDataStr = getCardDataByCard(context, aimedChannelModel, userId, cardUniqueId);
        UnifyCardData unifyCardData = UnifyCardData.parse(cardDataStr);
        // Null is returned when nothing is stored, parsing gives null, or the parsed card reports
        // itself illegal.
        if (unifyCardData == null || unifyCardData.isIllegal()) {
            unifyCardData = null;
        }
        return unifyCardData;
    }

}
