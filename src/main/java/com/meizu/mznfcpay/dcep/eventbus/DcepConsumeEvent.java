/*
 * Carries the outcome of a consume operation (result code, message and card item) over the event
 * bus; postResult builds and posts an instance only while a subscriber for this type is
 * registered.
 */
package com.meizu.mznfcpay.dcep.eventbus;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.dcep.model.DcepCardItem;

import eventbus.EventBusHelper;

@Keep
public final class DcepConsumeEvent {

    public int resultCode;
    public String resultMsg;
    public DcepCardItem DcepItem;

    private DcepConsumeEvent(int resultCode, String resultMsg, DcepCardItem bean) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.DcepItem = bean;
    }

    /**
     * With no subscriber for DcepConsumeEvent, nothing is built or posted, so the call does
     * nothing.
     */
    public static void postResult(int errCode, String errMsg, DcepCardItem bean) {
        if (EventBusHelper.getDefault().hasSubscriber(DcepConsumeEvent.class)) {
            EventBusHelper.getDefault().post(new DcepConsumeEvent(errCode, errMsg, bean));
        }
    }

    @Override
    public String toString() {
        return "CarKeyConsumeEvent{" + "resultCode="
                + resultCode + "resultMsg=" + resultMsg + "DcepItem=" + DcepItem + "}";
    }
}
