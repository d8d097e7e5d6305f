/*
 * Posts a single string to bus subscribers of this type. postResult is the only way to create one,
 * and it skips posting when nobody is subscribed.
 */
package com.meizu.mznfcpay.carkey.eventbus;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public final class DkShareFlashEvent {
    public String event;

    private DkShareFlashEvent(String event) {
        this.event = event;
    }

    public static void postResult(String event) {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(DkShareFlashEvent.class)) {
            EventBusHelper.getDefault().post(new DkShareFlashEvent(event));
        }
    }
}
