/*
 * Event carrying the result of a consume operation and the card type it concerns. The type comes
 * either from the caller or is parsed from the ConsumeInfo string. Subscribers compare types with
 * matchCardType, which treats 41 and 0 as the same.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.common.util.NumberUtils;

import com.meizu.mznfcpay.receiver.ConsumeReceiver.ConsumeInfo;

import eventbus.EventBusHelper;

@Keep
public class ConsumeResultEvent {
    /**
     * Public and starts false; nothing in this class changes it.
     */
    public boolean     handled = false;
    public int         cardType;
    public ConsumeInfo consumeInfo;

    public ConsumeResultEvent(int cardType) {
        this.cardType = cardType;
    }

    public ConsumeResultEvent(ConsumeInfo consumeInfo) {
        this.consumeInfo = consumeInfo;
        // Unparseable text gives -1; a null consumeInfo throws here.
        this.cardType = NumberUtils.toInt(consumeInfo.cardType, -1);
    }

    public static void post(ConsumeResultEvent e) {
        // Posted only when a subscriber exists; otherwise the event is dropped.
        if (EventBusHelper.getInstance().hasSubscriberForEvent(ConsumeResultEvent.class)) {
            EventBusHelper.getInstance().post(e);
        }
    }

    /**
     * Equal types match, and 41 and 0 match each other in either order: stored 41 with type 0
     * gives true, while 41 with 5 gives false.
     */
    public boolean matchCardType(int type) {
        return cardType == type ||
               (cardType == 41 && type == 0) ||
               (cardType == 0 && type == 41);
    }

    /**
     * Returns this so the call can be chained before post.
     */
    public ConsumeResultEvent setCardType(int type) {
        cardType = type;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ConsumeResultEvent")
          .append('{').append("handled").append('=').append(handled).append(',').append(' ')
          .append("cardType").append('=').append(cardType).append(',').append(' ')
          .append("consumeInfo").append('=').append(consumeInfo)
          .append('}');

        return sb.toString();
    }
}
