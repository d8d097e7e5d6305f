/*
 * EventBus signal that a quick-pay flow was started; subscribers learn only whether the trigger
 * type is 1, through isFromDoubleTab.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class QuickPayEvent {
    private int eventType;

    /**
     * True only for eventType 1; every other value, 0 included, reads as false.
     */
    public boolean isFromDoubleTab() {
        return eventType == 1;
    }

    private QuickPayEvent(int eventType) {
        this.eventType = eventType;
    }

    public static void post(int eventType) {
        if (EventBus.getDefault().hasSubscriberForEvent(QuickPayEvent.class)) {
            EventBus.getDefault().post(new QuickPayEvent(eventType));
        }
    }

    @Override
    public String toString() {
        return "CardType={" + eventType + "}}";
    }
}
