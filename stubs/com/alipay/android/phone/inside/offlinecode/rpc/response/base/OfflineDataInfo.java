/*
 * Stand-in for the Alipay "inside" SDK's RPC model com.alipay.android.phone.inside.offlinecode.rpc.response.base.OfflineDataInfo
 * (not served by any registry): the offline data of a transit card as the card-center server hands it out (the card's
 * "data" JSON, kept in CardData.cardData): the certificate type (the code protocol), online or offline mode, the
 * server-made code for online mode, the certificate and key a code is signed with, and the script that makes the code
 * for script cards. The fields are the ones UnifyTrafficCodeGen and UnifyScriptGenCodeProtocol read, under the same
 * JSON names.
 */
package com.alipay.android.phone.inside.offlinecode.rpc.response.base;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDataInfo {
    public String certType;
    public String authMode;
    public String qrcode;
    public boolean useScript;
    public String offlineData;
    public String privateKey;
    public String scriptType;
    public String scriptName;
    public String scriptMac;

    /** The offline data in the JSON text, or null when the text is empty or no JSON object. */
    public static OfflineDataInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            OfflineDataInfo info = new OfflineDataInfo();
            info.certType = jo.optString("certType", "");
            info.authMode = jo.optString("authMode", "");
            info.qrcode = jo.optString("qrcode", "");
            info.useScript = jo.optBoolean("useScript", false);
            info.offlineData = jo.optString("offlineData", "");
            info.privateKey = jo.optString("privateKey", "");
            info.scriptType = jo.optString("scriptType", "");
            info.scriptName = jo.optString("scriptName", "");
            info.scriptMac = jo.optString("scriptMac", "");
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
