package com.meizu.nfcpay.cardaid;

/**
 * A transit card the app knows: its applet AID and the card's name.
 */
public class BusCard {
    public final String aid;
    public final String name;

    /**
     * Several cards may share a name; the AID tells them apart.
     */
    public BusCard(String aid, String name) {
        this.aid = aid;
        this.name = name;
    }
}
