/*
 * Reports the outcome of an eID deletion over EventBusHelper. postSuccess sends an event with
 * success true, and postFailed sends one with success false plus the code and message. Both post
 * only when some subscriber is registered for this class, so with none the outcome is dropped.
 */
package com.meizu.mznfcpay.eid.eventbus;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class EIDDeleteEvent {
    public boolean success;
    public int resultCode;
    public String resultMsg;

    public EIDDeleteEvent(boolean success) {
        this.success = success;
    }

    public static void postSuccess() {
        if (EventBusHelper.getInstance().hasSubscriber(EIDDeleteEvent.class)) {
            EventBusHelper.getInstance().post(new EIDDeleteEvent(true));
        }
    }

    public static void postFailed(int resultCode, String resultMsg) {
        if (EventBusHelper.getInstance().hasSubscriber(EIDDeleteEvent.class)) {
            EIDDeleteEvent event = new EIDDeleteEvent(false);
            event.resultCode = resultCode;
            event.resultMsg = resultMsg;
            EventBusHelper.getInstance().post(event);
        }
    }
}
