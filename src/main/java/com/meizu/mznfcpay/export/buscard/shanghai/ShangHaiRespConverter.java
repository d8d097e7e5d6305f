package com.meizu.mznfcpay.export.buscard.shanghai;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The wallet's answer (the "result" JSON: result_code, result_msg and the answer's fields) in the
 * Shanghai transit operator's form: {"resultCode": "0" or the code, "resultMsg": ..., "data": {the
 * fields}}; an answer with no result is an unknown error (-1).
 */
public class ShangHaiRespConverter {

    /**
     * Never throws and always returns JSON text. A null bundle or a missing "result" gives
     * resultCode "-1" with "no result". Result text that is not valid JSON gives resultCode "-1"
     * with "bad result".
     */
    public static String toJson(Bundle resultBundle) {
        JSONObject out = new JSONObject();
        try {
            String result = resultBundle == null ? null : resultBundle.getString("result");
            if (result == null) {
                out.put("resultCode", "-1");
                out.put("resultMsg", "no result");
                return out.toString();
            }
            JSONObject in = new JSONObject(result);
            JSONObject data = new JSONObject();
            Iterator<String> keys = in.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every field except the code and the message moves under "data". For example,
                // {"result_code":0,"balance":100} becomes resultCode "0" with data
                // {"balance":100}.
                if (!"result_code".equals(key) && !"result_msg".equals(key)) {
                    data.put(key, in.get(key));
                }
            }
            // A result_code that is missing or not a number becomes "-1". The code is always sent
            // as a string.
            out.put("resultCode", String.valueOf(in.optInt("result_code", -1)));
            out.put("resultMsg", in.optString("result_msg"));
            // "action" is set only when the bundle carries request_action, so callers must treat
            // it as optional.
            if (resultBundle.containsKey("request_action")) {
                out.put("action", resultBundle.getString("request_action"));
            }
            out.put("data", data);
        } catch (JSONException e) {
            return "{\"resultCode\":\"-1\",\"resultMsg\":\"bad result\"}";
        }
        return out.toString();
    }
}
