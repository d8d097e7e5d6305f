/*
 * Posts a bare payment-code stop notice, only when a subscriber exists.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class PaycodeStopEvent {

    public static void post() {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(PaycodeStopEvent.class)) {
            EventBusHelper.getInstance().post(new PaycodeStopEvent());
        }
    }

}
