package com.meizu.mznfcpay.event;

import android.support.annotation.Keep;

@Keep
public class SyncEvent {
    public boolean success = false;

    public SyncEvent(boolean success) {
        this.success = success;
    }
}
