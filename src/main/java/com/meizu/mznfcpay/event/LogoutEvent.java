/*
 * Posts a bare logout notice on the event bus without checking for subscribers.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class LogoutEvent {
    public static void post() {
        EventBusHelper.getInstance().post(new LogoutEvent());
    }
}
