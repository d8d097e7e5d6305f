// Stand-in for the cashier SDK's com.alipay.android.app.util.JsonUtils: JSON helpers.
package com.alipay.android.app.util;

import com.alipay.android.app.json.JSONObject;

import java.util.Iterator;

public class JsonUtils {
    /** A new object with the fields of first, then those of second (second wins); null parts are skipped. */
    public static JSONObject merge(JSONObject first, JSONObject second) {
        JSONObject merged = new JSONObject();
        for (JSONObject part : new JSONObject[] {first, second}) {
            if (part == null) {
                continue;
            }
            Iterator<String> keys = part.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                merged.put(key, part.opt(key));
            }
        }
        return merged;
    }
}
