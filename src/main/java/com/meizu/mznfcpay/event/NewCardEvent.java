/*
 * Announces a newly added card, given by card type and aid, to EventBus subscribers; the fields
 * are private, so outside code sees them only through toString.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import org.greenrobot.eventbus.EventBus;

@Keep
public class NewCardEvent {
    private int cardType;
    private String aid;

    private NewCardEvent(int cardType, String aid) {
        this.cardType = cardType;
        this.aid = aid;
    }

    public static void post(int cardType, String aid) {
        if (EventBus.getDefault().hasSubscriberForEvent(NewCardEvent.class)) {
            EventBus.getDefault().post(new NewCardEvent(cardType, aid));
        }
    }

    @Override
    public String toString() {
        // A null aid prints as null, e.g. type 3 with no aid gives CardType={3};aid={null}.
        return "CardType={" + cardType + "};aid={" + aid + "}";
    }
}
