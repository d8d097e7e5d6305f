/*
 * Verification state for EventBus subscribers, READY (1) or WORKING (2) in status; post drops the
 * event when nothing subscribes.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class VerifyEvent {
    public static final int WORKING = 2;
    public static final int READY = 1;
    public int status;

    public VerifyEvent(int status) {
        this.status = status;
    }

    public static void post(VerifyEvent event) {
        if (EventBus.getDefault().hasSubscriberForEvent(VerifyEvent.class)) {
            EventBus.getDefault().post(event);
        }
    }
}
