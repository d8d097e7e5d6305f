/*
 * Carries a Bluetooth on/off flag to event-bus subscribers. post builds and sends an event only
 * when some subscriber is registered for this type; otherwise the call does nothing.
 */
package com.meizu.mznfcpay.carkey.eventbus;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

/**
 * 蓝牙状态变化事件
 */
@Keep
public final class BTStatusChangeEvent {
    private boolean isOpen;

    public BTStatusChangeEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public static void post(boolean isOpen) {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(BTStatusChangeEvent.class)) {
            EventBusHelper.getDefault().post(new BTStatusChangeEvent(isOpen));
        }
    }

    public boolean isOpen() {
        return isOpen;
    }
}
