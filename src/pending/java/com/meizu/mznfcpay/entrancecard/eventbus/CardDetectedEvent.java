package com.meizu.mznfcpay.entrancecard.eventbus;

import android.support.annotation.Keep;

import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardHelper;

/**
 * Event carrying the CardInfo of a card that was read.
 */
@Keep
public class CardDetectedEvent {
    public CopyCardHelper.CardInfo data;

    public CardDetectedEvent(CopyCardHelper.CardInfo cardModel) {
        this.data = cardModel;
    }
}
