/*
 * Reports the progress of wiping all cards as start, success or error, using the STAUS_ constants
 * in status.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

@Keep
public class WipeAllCardEvent {
    public static final int STAUS_START = 0;
    public static final int STAUS_SUCCESS = 1;
    public static final int STAUS_ERROR = 2;
    public int status;

    public WipeAllCardEvent(int status) {
        this.status = status;
    }
}
