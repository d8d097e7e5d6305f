/*
 * Reports UnionPay TSM install progress over the event bus. Each event says whether an install is
 * running, whether it succeeded, and carries an error text.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public final class UnionPayTsmInstallEvent {
    public boolean installing;
    public boolean success;
    public String  err;

    public UnionPayTsmInstallEvent(boolean installing, boolean success, String err) {
        this.installing = installing;
        this.success = success;
        this.err = err;
    }

    public static void post(boolean installing, boolean success, String err) {
        // Builds and posts the event only when a subscriber exists.
        if (EventBusHelper.getInstance().hasSubscriberForEvent(UnionPayTsmInstallEvent.class)) {

            EventBusHelper.getInstance()
                          .post(new UnionPayTsmInstallEvent(installing, success, err));
        }
    }
}
