package com.meizu.mznfcpay.push;

import androidx.annotation.Keep;

/**
 * The message which the push service handled.
 *
 */
@Keep
public class PushMsg<T> {
    public String code;
    public String message;
    public String value;
    public String type;
    /** The message's content as an object, for messages the app makes itself (value is its JSON). */
    public T data;

    public void setType(String type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
