/*
 * Posts a bare click notice on the event bus only when a subscriber exists.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
final public class CardListNewCityFakeCardClickEvent {
    public static void post() {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(CardListNewCityFakeCardClickEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new CardListNewCityFakeCardClickEvent());
        }
    }
}
