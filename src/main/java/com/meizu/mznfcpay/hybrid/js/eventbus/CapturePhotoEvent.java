/*
 * Carries the start and the end of a photo capture over the shared event bus as one event type,
 * told apart by eventType. postBegin and postEnd each build a fresh event and post it only when
 * some subscriber is registered for this class, so nothing is created or sent otherwise. The end
 * event also carries the result code, the result URI and the captured file path.
 */
package com.meizu.mznfcpay.hybrid.js.eventbus;

import android.net.Uri;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

/**
 * <pre>
 *     desc: 拍照事件
 * </pre>
 */
@Keep
public class CapturePhotoEvent {
    public static final int EVENT_BEGIN = 1;
    public static final int EVENT_END = 2;

    /**
     * Defaults to EVENT_BEGIN, so an event built without setting this field reads as a start.
     */
    public int eventType = EVENT_BEGIN;
    public int resultCode;
    public Uri resultUri;
    public String resultFile;

    public static void postBegin() {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(CapturePhotoEvent.class)) {
            CapturePhotoEvent event = new CapturePhotoEvent();
            event.eventType = EVENT_BEGIN;
            EventBusHelper.getDefault().post(event);
        }
    }

    public static void postEnd(int resultCode, Uri resultUri, String captureFile) {
        if (EventBusHelper.getDefault().hasSubscriberForEvent(CapturePhotoEvent.class)) {
            CapturePhotoEvent event = new CapturePhotoEvent();
            event.eventType = EVENT_END;
            event.resultCode = resultCode;
            event.resultUri = resultUri;
            event.resultFile = captureFile;
            EventBusHelper.getDefault().post(event);
        }
    }

    @Override
    public String toString() {
        return "CapturePhotoEvent{" +
                "eventType=" + eventType +
                ", resultCode=" + resultCode +
                ", resultUri=" + resultUri +
                '}';
    }
}
