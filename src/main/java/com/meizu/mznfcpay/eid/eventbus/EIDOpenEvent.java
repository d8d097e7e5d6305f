/*
 * Reports the outcome of opening an eID over EventBusHelper, tagged with reqId so a listener can
 * match it to its request. Success is encoded as resultCode 0 with an empty message, which
 * isSuccess tests.
 */
package com.meizu.mznfcpay.eid.eventbus;

import androidx.annotation.Keep;

import log.Logger2;

import eventbus.EventBusHelper;

@Keep
public class EIDOpenEvent {
    public int resultCode;
    public String resultMsg;
    public String reqId;

    public EIDOpenEvent(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public static void postSuccess(String reqId) {
        // The event is built before the subscriber check, so with no subscriber it is created and
        // discarded.
        EIDOpenEvent event = new EIDOpenEvent(0, "");
        event.reqId = reqId;
        if (EventBusHelper.getInstance().hasSubscriber(EIDOpenEvent.class)) {
            EventBusHelper.getInstance().post(event);
        }
    }

    public static void postFailed(int resultCode, String resultMsg, String reqId) {
        // Failures are logged even when no subscriber receives them.
        Logger2.i("EIDOpenEvent", "postFailed(" + resultCode + ", " + resultMsg + ")");
        if (EventBusHelper.getInstance().hasSubscriber(EIDOpenEvent.class)) {
            EIDOpenEvent event = new EIDOpenEvent(resultCode, resultMsg);
            event.reqId = reqId;
            EventBusHelper.getInstance().post(event);
        }
    }

    public boolean isSuccess() {
        return this.resultCode == 0;
    }
}
