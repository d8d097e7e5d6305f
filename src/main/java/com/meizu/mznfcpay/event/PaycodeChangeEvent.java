/*
 * Carries a changed payment code string to event bus subscribers.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class PaycodeChangeEvent {

    private String mCode;

    public PaycodeChangeEvent(String code){
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * No event is created when nothing subscribes, so the code is then simply dropped.
     */
    public static void post(String code) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(PaycodeChangeEvent.class)) {
            EventBusHelper.getInstance().post(new PaycodeChangeEvent(code));
        }
    }

}
