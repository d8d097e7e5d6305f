/*
 * Reports the result of opening a car key over the event bus. The result code is SUCCESS only for
 * a non-null, available item. getCard gives subscribers the stored item cast to whatever type they
 * ask for.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.carkey.model.CarKeyItem;
import com.meizu.mznfcpay.model.BaseCardItem;

import eventbus.EventBusHelper;

@Keep
final public class CardOpenEvent {
    public static final int FAILURE = 2;
    /**
     * SUCCESS is -1 and FAILURE is 2; toString checks only for FAILURE.
     */
    public static final int SUCCESS = -1;
    public BaseCardItem card;
    public int    resultCode;
    public String errMsg;

    private CardOpenEvent(int resultCode, BaseCardItem card, String errMsg) {
        this.resultCode = resultCode;
        this.card = card;
        this.errMsg = errMsg;
    }

    public static void postResult(CarKeyItem carKeyItem, String errMsg) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(CardOpenEvent.class)) {
            // A null item or one whose isAvailable is false gives FAILURE; the item is still
            // attached either way.
            int resultCode = carKeyItem != null && carKeyItem.isAvailable() ? SUCCESS : FAILURE;
            EventBusHelper.getInstance()
                          .post(new CardOpenEvent(resultCode, carKeyItem, errMsg));
        }
    }

    @SuppressWarnings("unchecked")
    public <Card> Card getCard() {
        return (Card) card;
    }

    @Override
    public String toString() {
        // Any code other than FAILURE prints as Success.
        return "CarKeyOpenEvent{" +
               "resultCode=" + (resultCode == FAILURE ? "Failed" : "Success") +
               '}';
    }
}
