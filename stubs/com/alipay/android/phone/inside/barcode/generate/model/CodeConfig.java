/*
 * Stand-in for the Alipay "inside" SDK model com.alipay.android.phone.inside.barcode.generate.model.CodeConfig (not served
 * by any registry): the pay channel a pay code is drawn from, as JSON (getConfigValue) and from a cashier bundle.
 */
package com.alipay.android.phone.inside.barcode.generate.model;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeConfig {
    public String channelIndex;
    public String channelFullName;
    public String assignedChannel;
    public String channelTips;
    public String logoUrl;

    public String getConfigValue() {
        return toJson().toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("channelIndex", channelIndex);
            json.put("channelFullName", channelFullName);
            json.put("assignedChannel", assignedChannel);
            json.put("channelTips", channelTips);
            json.put("logoUrl", logoUrl);
        } catch (JSONException e) {
            // string values only
        }
        return json;
    }

    public static CodeConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CodeConfig c = new CodeConfig();
        c.channelIndex = json.optString("channelIndex", "");
        c.channelFullName = json.optString("channelFullName", "");
        c.assignedChannel = json.optString("assignedChannel", "");
        c.channelTips = json.optString("channelTips", "");
        c.logoUrl = json.optString("logoUrl", "");
        return c;
    }

    public static CodeConfig fromBundle(Bundle bundle) {
        if (bundle == null || bundle.getString("channelIndex") == null) {
            return null;
        }
        CodeConfig c = new CodeConfig();
        c.channelIndex = bundle.getString("channelIndex", "");
        c.channelFullName = bundle.getString("channelFullName", "");
        c.assignedChannel = bundle.getString("assignedChannel", "");
        c.channelTips = bundle.getString("channelTips", "");
        c.logoUrl = bundle.getString("logoUrl", "");
        return c;
    }
}
