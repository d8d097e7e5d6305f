/*
 * Carries the phone number of a UnionPay user registration to event bus subscribers.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class UnionUserRegisterEvent {
    public String phoneNo;

    /**
     * The number is passed on without checks; nothing is built when no subscriber exists.
     */
    public static void post(String phoneNo) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(UnionUserRegisterEvent.class)) {
            UnionUserRegisterEvent e = new UnionUserRegisterEvent();
            e.phoneNo = phoneNo;
            EventBusHelper.getInstance().post(e);
        }
    }
}
