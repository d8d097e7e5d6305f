/*
 * Reports the outcome of deleting a card over the event bus. It offers one posting method for
 * failure, which carries an error code and message, and one for success. Both skip building the
 * event when nothing subscribes to it.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
public class CardDeleteEvent {
    public String aid;
    public int    cardType;
    public int    resultCode;
    public String resultMsg;
    /**
     * The only field set by the constructor; the others are filled in by the posting methods.
     */
    public boolean success;

    public CardDeleteEvent(boolean success) {
        this.success = success;
    }

    /**
     * Carries the card type, aid and error details; success is false.
     */
    public static void postFailed(int cardType, String aid, int resultCode, String resultMsg) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(CardDeleteEvent.class)) {
            CardDeleteEvent e =
                    new CardDeleteEvent(false);
            e.aid = aid;
            e.cardType = cardType;
            e.resultCode = resultCode;
            e.resultMsg = resultMsg;
            EventBusHelper.getInstance().post(e);
        }
    }

    /**
     * Leaves resultCode at 0 and resultMsg at null; only the card type and aid are set.
     */
    public static void postSuccess(int cardType, String aid) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(CardDeleteEvent.class)) {
            CardDeleteEvent e =
                    new CardDeleteEvent(true);
            e.aid = aid;
            e.cardType = cardType;
            EventBusHelper.getInstance().post(e);
        }
    }
}
