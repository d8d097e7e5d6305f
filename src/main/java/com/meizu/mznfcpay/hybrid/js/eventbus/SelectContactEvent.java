/*
 * Signals the start and the end of picking a contact through the shared event bus, with eventType
 * set to EVENT_BEGIN or EVENT_END. Both post methods create a new event and post it only if a
 * subscriber for this class exists. The end event also carries the result code and the URI
 * returned by the pick.
 */
package com.meizu.mznfcpay.hybrid.js.eventbus;

import android.net.Uri;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

/**
 * <pre>
 *     desc: 选择联系人事件
 * </pre>
 */
@Keep
public class SelectContactEvent {
    public static final int EVENT_BEGIN = 1;
    public static final int EVENT_END = 2;

    public int eventType = EVENT_BEGIN;
    public int resultCode;
    public Uri resultUri;

    public static void postBegin() {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(SelectContactEvent.class)) {
            SelectContactEvent event = new SelectContactEvent();
            event.eventType = EVENT_BEGIN;
            EventBusHelper.getDefault().post(event);
        }
    }

    /**
     * With no subscriber registered, the result is dropped and no event object is created.
     */
    public static void postEnd(int resultCode, Uri resultUri) {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(SelectContactEvent.class)) {
            SelectContactEvent event = new SelectContactEvent();
            event.eventType = EVENT_END;
            event.resultUri = resultUri;
            event.resultCode = resultCode;
            EventBusHelper.getDefault().post(event);
        }
    }

    @Override
    public String toString() {
        return "SelectContactEvent{" +
                "eventType=" + eventType +
                ", resultCode=" + resultCode +
                ", resultUri=" + resultUri +
                '}';
    }
}
