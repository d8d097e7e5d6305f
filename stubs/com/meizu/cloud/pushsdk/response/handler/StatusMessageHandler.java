/*
 * Stand-in base for the push SDK's six status handlers (com.meizu.cloud.pushsdk.response.handler.*MessageHandler,
 * the maker's SDK, not served by any registry). The push service that sends these intents does not exist here and
 * its intent format is not in the tree: each handler answers to its own method name and reads the value from the
 * "messageValue" extra (the extras MessageHelper.sendCallbackMessage writes). Status values carry no signature;
 * the value is logged (the receiver stand-in, MzPushMessageReceiver, delivers registrations and statuses itself).
 */
package com.meizu.cloud.pushsdk.response.handler;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.log.Logger;
import com.meizu.cloud.pushsdk.response.MessageListener;

public abstract class StatusMessageHandler extends MessageHandler<String> {
    private final String tag = getClass().getSimpleName();

    @Override
    public String getMessage(Context context, Intent intent) {
        return intent.getStringExtra("messageValue");
    }

    @Override
    public void onMessage(Context context, Intent intent, String message, MessageListener listener) {
        Logger.i(tag, getMethod() + ": " + message);
    }

    @Override
    public boolean securityCheck(Context context, String message, Intent intent) {
        return true;
    }
}
