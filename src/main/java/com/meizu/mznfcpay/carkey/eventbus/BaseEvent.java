/*
 * Generic wrapper for one payload value. post sends the wrapper itself on the default bus without
 * first checking for subscribers, unlike the static posters in the other events.
 */
package com.meizu.mznfcpay.carkey.eventbus;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class BaseEvent<T> {
    public T data;

    public BaseEvent(T data) {
        this.data = data;
    }

    public void post() {
        EventBusHelper.getDefault().post(this);
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "data=" + data +
                '}';
    }
}
