package com.meizu.mznfcpay.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle the push message which is sent to us by Flyme Push.
 */
public class PushMsgHandler {
    static final String KEY_PUSH_MESSAGE = "push_message";

    /**
     * Handle the push message
     *
     * @param context Context used to start the handling service
     * @param message Push message from push server
     */
    public static void dispatch(Context context, String message) {
        // Both null context and empty message drop the push silently apart from a warning.
        if (context == null) {
            Logger.of("PushMsgHandler").warn("Can not handle push message, context is null.");
            return;
        } else if (TextUtils.isEmpty(message)) {
            Logger.of("PushMsgHandler").warn("Can not handle empty push message.");
            return;
        }

        Intent service = new Intent(context, PushMsgService.class);
        service.putExtra(KEY_PUSH_MESSAGE, message);
        // startService runs PushMsgService, which re-reads the text under KEY_PUSH_MESSAGE.
        context.startService(service);
    }

    /**
     * Parse the data from string to PushMsg object.
     *
     * @param message detail in server interface, example:
     *                {"code":0,"message":"consume alipay","value":"some string","type":"alipay"}
     * @return Parsed data structure, null if fail.
     */
    public static PushMsg parse(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(message);
            PushMsg result = new PushMsg();
            // getString throws when a key is missing, so all four fields must be present; numeric
            // code is returned as its string form, e.g. 0 becomes "0".
            result.code = json.getString("code");
            result.message = json.getString("message");
            result.value = json.getString("value");
            result.type = json.getString("type");
            return result;
        } catch (JSONException e) {
            Logger.of("PushMsgHandler").warn("Parse push msg fail:" + e.getMessage());
        }

        return null;
    }

}
