/*
 * Carries a URL from bank card selection to event bus subscribers.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
final public class SelectBankCardResultEvent {
    public String url;
    /**
     * Both flags start false; post sets only url, so any change to them happens after delivery.
     */
    public boolean success;
    public boolean parsed;

    private SelectBankCardResultEvent(String url) {
        this.url = url;
    }

    public static void post(String url) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(SelectBankCardResultEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new SelectBankCardResultEvent(url));
        }
    }
}
