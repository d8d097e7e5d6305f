/*
 * Event carrying the CardInfo of a detected card; senders post it themselves on the bus.
 */
package com.meizu.mznfcpay.entrancecard.eventbus;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.entrancecard.ui.copycard.CopyCardUtil;

@Keep
public class CardDetectedEvent {
    public CopyCardUtil.CardInfo data;

    public CardDetectedEvent(CopyCardUtil.CardInfo cardModel) {
        this.data = cardModel;
    }
}
