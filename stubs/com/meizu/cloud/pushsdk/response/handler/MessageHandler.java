/*
 * Stand-in for the push SDK's handler base com.meizu.cloud.pushsdk.response.handler.MessageHandler (the maker's
 * SDK, not served by any registry): a handler answers to one message method, reads its message out of the push
 * intent, checks it and hands it to the listener.
 */
package com.meizu.cloud.pushsdk.response.handler;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.response.MessageListener;

public abstract class MessageHandler<T> {

    /** The message read from the intent, or null when it cannot be read. */
    public abstract T getMessage(Context context, Intent intent);

    public abstract void onMessage(Context context, Intent intent, T message, MessageListener listener);

    public abstract boolean securityCheck(Context context, T message, Intent intent);

    /** The intent's "method" this handler answers to. */
    public abstract String getMethod();

    /**
     * Takes the intent when its "method" extra is this handler's: reads the message, checks it and hands it on.
     * Returns whether this handler took the intent (a message that fails its check is taken and dropped).
     */
    public boolean sendMessage(Context context, Intent intent, MessageListener listener) {
        if (intent == null || !getMethod().equals(intent.getStringExtra("method"))) {
            return false;
        }
        T message = getMessage(context, intent);
        if (message != null && securityCheck(context, message, intent)) {
            onMessage(context, intent, message, listener);
        }
        return true;
    }
}
