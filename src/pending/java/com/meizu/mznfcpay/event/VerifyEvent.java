package com.meizu.mznfcpay.event;

import android.support.annotation.Keep;

import org.greenrobot.eventbus.c;

@Keep
public class VerifyEvent {
    public static final int WORKING = 2;
    public static final int READY = 1;
    public int status;

    public VerifyEvent(int status) {
        this.status = status;
    }

    public static void post(VerifyEvent event) {
        if (c.a().a(VerifyEvent.class)) {
            c.a().d(event);
        }
    }
}
