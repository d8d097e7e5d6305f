/*
 * Posts a bare request to leave the card list, only when a subscriber exists; instances come only
 * from post.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
final public class ExitCardListEvent {
    private ExitCardListEvent() {
    }

    public static void post() {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(ExitCardListEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new ExitCardListEvent());
        }
    }
}
