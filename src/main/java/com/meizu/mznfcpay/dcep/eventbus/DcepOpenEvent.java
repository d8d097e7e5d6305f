/*
 * Reports the result of opening a card over the event bus, taking the result code from the card's
 * own state rather than from the caller.
 */
package com.meizu.mznfcpay.dcep.eventbus;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.dcep.model.DcepCardItem;

import eventbus.EventBusHelper;

@Keep
public final class DcepOpenEvent {
    /**
     * toString prints "Failed" only for FAILURE, so SUCCESS (-1) and any other code print
     * "Success".
     */
    public static final int SUCCESS = -1;
    public static final int FAILURE = 2;
    public int resultCode;
    public String errMsg;

    public DcepCardItem card;


    private DcepOpenEvent(int resultCode, DcepCardItem card, String errMsg) {
        this.resultCode = resultCode;
        this.card = card;
        this.errMsg = errMsg;
    }

    public static void postResult(DcepCardItem card, String errMsg) {
        if (EventBusHelper.getDefault().hasSubscriber(DcepOpenEvent.class)) {
            // A null card or one whose isAvailable() is false gives FAILURE whatever errMsg holds;
            // a present, available card gives SUCCESS.
            final int resultCode = card != null && card.isAvailable() ? SUCCESS : FAILURE;
            EventBusHelper.getDefault().post(new DcepOpenEvent(resultCode, card, errMsg));
        }
    }

    @Override
    public String toString() {
        return "CarKeyOpenEvent{" + "resultCode="
                + (resultCode == FAILURE ? "Failed" : "Success") + '}';
    }

}
