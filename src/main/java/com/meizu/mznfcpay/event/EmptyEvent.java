package com.meizu.mznfcpay.event;

import org.greenrobot.eventbus.c;

public class EmptyEvent {

    private EmptyEvent() {
    }

    public static void post() {
        if (c.a().a(EmptyEvent.class)) {
            c.a().d(new EmptyEvent());
        }
    }
}
