/*
 * Posts a bare notice to clear the new-city placeholder card, only when a subscriber exists.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
final public class NewCityFakeCardClearEvent {
    public static void post() {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(NewCityFakeCardClearEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new NewCityFakeCardClearEvent());
        }
    }
}
