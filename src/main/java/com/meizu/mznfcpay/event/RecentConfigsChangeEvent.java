/*
 * Posts a bare recent-configs change notice on the event bus without checking for subscribers.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class RecentConfigsChangeEvent {
    public static void post() {
        EventBusHelper.getInstance().post(new RecentConfigsChangeEvent());
    }
}
