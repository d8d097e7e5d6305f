/*
 * Reports whether a sync succeeded; subscribers read the public success flag.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

@Keep
public class SyncEvent {
    public boolean success = false;

    public SyncEvent(boolean success) {
        this.success = success;
    }
}
