/*
 * Signal with no payload; post sends it only if some subscriber listens for this class.
 */
package com.meizu.mznfcpay.event;

import org.greenrobot.eventbus.EventBus;

public class EmptyEvent {

    private EmptyEvent() {
    }

    public static void post() {
        if (EventBus.getDefault().hasSubscriberForEvent(EmptyEvent.class)) {
            EventBus.getDefault().post(new EmptyEvent());
        }
    }
}
