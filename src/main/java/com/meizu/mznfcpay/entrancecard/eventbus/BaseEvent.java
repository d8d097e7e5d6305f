/*
 * Wraps one payload of any type; post() sends this whole wrapper on the default EventBus, so
 * subscribers receive BaseEvent, not the payload itself.
 */
package com.meizu.mznfcpay.entrancecard.eventbus;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class BaseEvent<T> {

    public T data;

    public BaseEvent(T data) {
        this.data = data;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "data=" + data +
                '}';
    }
}
