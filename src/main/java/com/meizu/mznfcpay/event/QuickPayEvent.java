package com.meizu.mznfcpay.event;

import android.support.annotation.Keep;

import org.greenrobot.eventbus.c;

@Keep
public class QuickPayEvent {
    private int eventType;

    public boolean isFromDoubleTab() {
        return eventType == 1;
    }

    private QuickPayEvent(int eventType) {
        this.eventType = eventType;
    }

    public static void post(int eventType) {
        if (c.a().a(QuickPayEvent.class)) {
            c.a().d(new QuickPayEvent(eventType));
        }
    }

    @Override
    public String toString() {
        return "CardType={" + eventType + "}}";
    }
}
