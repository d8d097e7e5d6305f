/*
 * Stand-in for the Alipay "inside" SDK's RPC reply com.alipay.android.phone.inside.offlinecode.rpc.model.ScardCenterRes
 * (not served by any registry): the card center's answer: its code ("SUCCESS" or a failure code), the result (JSON
 * text), the indicator shown on a failure (JSON text such as {"tips":...}) and whether the phone must clear its card
 * data. The gateway fills the public fields from the reply's keys of the same names.
 */
package com.alipay.android.phone.inside.offlinecode.rpc.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ScardCenterRes {
    public String code;
    public String result;
    public String indicator;
    public boolean cleanCard;

    public ScardCenterRes() {
    }

    public ScardCenterRes(String code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    /** The result as a JSON object (empty when there is none). */
    public JSONObject getJSONResult() throws JSONException {
        return TextUtils.isEmpty(result) ? new JSONObject() : new JSONObject(result);
    }

    /** The failure's indicator, or null when the reply carries none or it is no JSON object. */
    public JSONObject getJSONIndicator() {
        if (TextUtils.isEmpty(indicator)) {
            return null;
        }
        try {
            return new JSONObject(indicator);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isCleanCard() {
        return cleanCard;
    }
}
