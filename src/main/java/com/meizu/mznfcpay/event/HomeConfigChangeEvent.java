/*
 * Posts a bare home-config change notice on the event bus.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class HomeConfigChangeEvent {
    /**
     * Posts without checking for subscribers first.
     */
    public static void post() {
        EventBusHelper.getInstance().post(new HomeConfigChangeEvent());
    }
}
