/*
 * Splits an ampersand-joined "key=value" string into a map for the model subclasses.
 */
package com.meizu.mznfcpay.alipaycode.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class BaseParamModel {

    Map<String,String> parseParam(String param) {
        Map<String,String> params = new HashMap<String,String>();
        // Null or empty input returns an empty map.
        if (!TextUtils.isEmpty(param)) {
            String[] parts = param.split("&");
            for (String part : parts) {
                int index = part.indexOf("=");
                // index > 0 drops parts with no '=' or with an empty key. The value keeps any
                // later '=', so "a=b=c&x" gives {a: "b=c"}. A repeated key keeps its last value.
                if (index > 0) {
                    params.put(part.substring(0, index), part.substring(index + 1, part.length()));
                }
            }
        }
        return params;
    }

}
