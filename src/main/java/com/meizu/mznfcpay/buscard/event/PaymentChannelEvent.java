/*
 * Posts the payment channel and its supported card attribute to EventBus.
 */
package com.meizu.mznfcpay.buscard.event;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class PaymentChannelEvent {
    public String channel;
    public String supprtCardAttr;

    public static void post(String channel,String supprtCardAttr){
        // Nothing is built or posted while no subscriber is registered for this event type.
        if (EventBus.getDefault().hasSubscriberForEvent(PaymentChannelEvent.class)) {
            PaymentChannelEvent temp = new PaymentChannelEvent();
            temp.channel = channel;
            temp.supprtCardAttr = supprtCardAttr;
            EventBus.getDefault().post(temp);
        }
    }
}
