package com.meizu.mznfcpay.push;

import android.support.annotation.Keep;

/**
 * The message which the push service handled.
 *
 */
@Keep
public class PushMsg {
    public String code;
    public String message;
    public String value;
    public String type;

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
