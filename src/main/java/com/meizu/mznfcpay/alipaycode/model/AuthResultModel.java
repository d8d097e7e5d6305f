/*
 * Parses an auth response by reading the JSON "result" string and splitting it into key/value
 * pairs with parseParam. hasAuthCode and getAuthCode then read "auth_code" from those pairs.
 */
package com.meizu.mznfcpay.alipaycode.model;

import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResultModel extends BaseParamModel {
    public String authResult;
    private Map<String,String> params;

    /**
     * Empty input or bad JSON leaves result null, which parseParam turns into an empty map. A
     * missing "result" key gives an empty string through optString, so params is never null and
     * getAuthCode returns null instead of throwing.
     */
    public AuthResultModel(String json) {
        String result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                result = jsonObject.optString("result");
            } catch (JSONException e) {
                Logger.d("parse auth result error:" + json);
                e.printStackTrace();
            }
        }
        this.authResult = result;
        this.params = parseParam(result);
    }

    public boolean hasAuthCode() {
        return !TextUtils.isEmpty(getAuthCode());
    }

    public String getAuthCode() {
        return params.get("auth_code");
    }

}
