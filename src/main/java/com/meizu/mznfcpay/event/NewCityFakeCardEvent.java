/*
 * Posts a bare new-city placeholder-card notice, only when a subscriber exists.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
final public class NewCityFakeCardEvent {
    public static void post() {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(NewCityFakeCardEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new NewCityFakeCardEvent());
        }
    }
}
