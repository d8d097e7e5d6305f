package com.meizu.mznfcpay.smartcard;

import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * The blank card that smart selection launches while it waits to know which card the reader
 * wants: type 7, placeholder AID.
 */
public class SmartCardItem extends BaseCardItem {
    /**
     * Every instance carries the same fixed type, AID and name.
     */
    public SmartCardItem() {
        setCardType(7);
        setCardAid("A5A5A5A5A5A5A5");
        setCardName("SmartCard");
    }
}
