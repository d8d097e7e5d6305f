/*
 * Fills an OperationResult with a failure code and a JSON body whose resultCode is INSIDE_UNKNOWN
 * and whose displayMessage is the caller's text.
 */
package com.alipay.android.phone.inside.main.action.utils;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class IotPayConstants {
    private static String buildUnknownResultJson(final String message) {
        JSONObject jo = new JSONObject();
        // If a put throws, the trace is printed and whatever was already added is still
        // serialized.
        try {
            jo.put("resultCode", "INSIDE_UNKNOWN");
            jo.put("displayMessage", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public final static void handleError(OperationResult result, Exception e) {
    }

    public static void setFailResult(OperationResult result, ResultCode code, final String msg) {
        // A null result is ignored silently, with no error raised.
        if (result != null) {
            result.setCode(code);
            result.setResult(buildUnknownResultJson(msg));
        }
    }
}
