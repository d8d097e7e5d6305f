package com.meizu.mznfcpay.event;

import android.support.annotation.Keep;

import org.greenrobot.eventbus.c;

@Keep
public class NewCardEvent {
    private int cardType;
    private String aid;

    private NewCardEvent(int cardType, String aid) {
        this.cardType = cardType;
        this.aid = aid;
    }

    public static void post(int cardType, String aid) {
        if (c.a().a(NewCardEvent.class)) {
            c.a().d(new NewCardEvent(cardType, aid));
        }
    }

    @Override
    public String toString() {
        return "CardType={" + cardType + "};aid={" + aid + "}";
    }
}
