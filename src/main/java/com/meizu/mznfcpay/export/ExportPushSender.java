package com.meizu.mznfcpay.export;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.push.PushMsg;

import log.Logger2;

/**
 * Hands a push message on to the apps that use the wallet's export SDK (the car makers' apps): a
 * broadcast ACTION_PUSH_MSG with the message's type and its content as JSON (extra "value"),
 * which those apps receive with the wallet's permission.
 */
public class ExportPushSender {
    public static final String ACTION_PUSH_MSG = "com.meizu.mznfcpay.export.action.PUSH_MSG";
    public static final String PERMISSION = "com.meizu.mznfcpay.permission.EXPORT_PUSH";
    private static final ExportPushSender INSTANCE = new ExportPushSender();

    public static ExportPushSender getInstance() {
        return INSTANCE;
    }

    /** Sends the message; IllegalStateException when the app is not running (no context). */
    public void send(PushMsg<?> pushMsg) {
        Context context = MeizuPayApp.getAppContext();
        if (context == null) {
            throw new IllegalStateException("no application context");
        }
        // When data is set, its JSON replaces value; otherwise value is sent as it is.
        String value = pushMsg.data != null ? new Gson().toJson(pushMsg.data) : pushMsg.value;
        Intent intent = new Intent(ACTION_PUSH_MSG)
                .putExtra("type", pushMsg.type)
                .putExtra("message", pushMsg.message)
                .putExtra("value", value);
        Logger2.debug("ExportPushSender", "send " + pushMsg.type);
        // Only receivers that hold PERMISSION get the broadcast.
        context.sendBroadcast(intent, PERMISSION);
    }
}
