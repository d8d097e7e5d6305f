/*
 * Serializes each Bundle entry into a JSON object and returns its string form.
 */
package com.alipay.android.phone.inside.main.action.utils;

import android.os.Bundle;

import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class CommonUtil {
    public static String bundleToJson(Bundle bundle) {
        // A null bundle yields an empty string, not "{}".
        if (bundle == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // A failing put is logged and skipped, so the remaining keys are still converted.
                jsonObject.put(key, bundle.get(key));
            } catch (Throwable t) {
                LoggerFactory.getTraceLogger().print("OAuth_CommonUtil", t);
            }
        }
        return jsonObject.toString();
    }
}
