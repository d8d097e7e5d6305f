/*
 * Posts a bare UnionPay TSM load notice, only when a subscriber exists.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
final public class UnionPayTsmLoadEvent {
    public static void post() {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(UnionPayTsmLoadEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new UnionPayTsmLoadEvent());
        }
    }
}
