/*
 * Holds the app id, code and message shared by push status results, and copies these three values
 * between a status object and a JSON object under the keys app_id, code and message.
 */
package com.meizu.cloud.pushsdk.platform.message;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasicStatus{
    protected static final String TAG = BasicStatus.class.getSimpleName();
    /**
     * The code value that marks a successful status. It is compared as a string, not as a number.
     */
    public static final String SUCCESS_CODE = "200";
    
    public String appId;
    public String code;
    public String message;

    /**
     * Writes the three fields into the given JSON and returns that same JSON object. It returns
     * null without writing anything if either argument is null.
     */
    public static JSONObject addBasicPushStatusJsonValue(JSONObject json, BasicStatus obj) throws JSONException {
        if (json == null || obj == null)
            return null;
        
        json.put("app_id", obj.getAppId());
        json.put("code", obj.getCode());
        json.put("message", obj.getMessage());
        return json;
    }

    /**
     * Reads the three values back into obj. A key that is absent or holds JSON null leaves the
     * field as it was, so earlier values survive a partial JSON.
     */
    public static BasicStatus addBasicPushStatusObjectValue(JSONObject json, BasicStatus obj) throws JSONException {
        if (json == null || obj == null)
            return null;
        if (!json.isNull("app_id"))
            obj.setAppId(json.getString("app_id"));
        if (!json.isNull("code"))
            obj.setCode(json.getString("code"));
        if (!json.isNull("message"))
            obj.setMessage(json.getString("message"));

        return obj;
    }

    public String getAppId() {
        return appId;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BasicStatus{" +
                "appId='" + appId + "\'" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
