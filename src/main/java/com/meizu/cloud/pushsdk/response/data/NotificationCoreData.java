/*
 * Extracts a notify id, a notify key and an se value from a notification message whose options sit
 * under data.extra. create always returns an object. Empty text, missing objects or parse errors
 * leave the defaults or whatever was set before the failure, and the outcome is only logged.
 */
package com.meizu.cloud.pushsdk.response.data;

import android.text.TextUtils;

import com.meizu.cloud.pushsdk.log.Logger;

import org.json.JSONObject;

public class NotificationCoreData {

    /**
     * Also the result when "ni" is missing, because optInt returns 0 for an absent key.
     */
    public final static int NO_VALID_NOTIFY_ID = 0;

    private static final String TAG = NotificationCoreData.class.getSimpleName();

    private static final String EXTRA = "extra";
    private static final String DATA = "data";
    private static final String NOTIFY_ID = "ni";
    private static final String NOTIFY_KEY = "nk";
    private static final String NOTIFY_OPTION = "no";
    private static final String SECURITY_ENCRYPTION = "se";

    private int notifyId = NO_VALID_NOTIFY_ID;
    private String notifyKey;
    private String securityEncryption;

    public static NotificationCoreData create(String messageText) {
        NotificationCoreData data = new NotificationCoreData();
        try {
            if (TextUtils.isEmpty(messageText)) {
                return data;
            }
            JSONObject rootJson = new JSONObject(messageText);
            // Throws if "data" or "extra" is missing or is not an object. The catch below then
            // returns an object with all defaults.
            JSONObject dataJson = rootJson.getJSONObject(DATA);
            JSONObject extraJson = dataJson.getJSONObject(EXTRA);
            // Read before "no". If "se" is missing, it stays null and the notify id and key are
            // still read.
            data.setSecurityEncryption(extraJson.optString(SECURITY_ENCRYPTION, null));
            // If "no" exists but is not an object, getJSONObject throws after se has already been
            // set. The result then has se, but keeps id 0 and a null key.
            if (extraJson.has(NOTIFY_OPTION)) {
                JSONObject notifyOptionJson = extraJson.getJSONObject(NOTIFY_OPTION);
                data.setNotifyId(notifyOptionJson.optInt(NOTIFY_ID));
                // optString returns an empty string when "nk" is absent, so the key is "" rather
                // than null whenever "no" is present.
                data.setNotifyKey(notifyOptionJson.optString(NOTIFY_KEY));
            }
        } catch (Exception e) {
            Logger.e(TAG, "create error " + e.getMessage());
        }
        Logger.i(TAG, "current notify option is " + data);
        return data;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getNotifyKey() {
        return notifyKey;
    }

    public String getSecurityEncryption() {
        return securityEncryption;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setNotifyKey(String notifyKey) {
        this.notifyKey = notifyKey;
    }

    public void setSecurityEncryption(String securityEncryption) {
        this.securityEncryption = securityEncryption;
    }

    @Override
    public String toString() {
        return "NotificationCoreData{"
                + "notifyId=" + notifyId
                + ", notifyKey=" + notifyKey
                + ", securityEncryption=" + securityEncryption + "}";
    }
}
