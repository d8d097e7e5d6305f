package com.meizu.mznfcpay.bankcard;

/**
 * The wallet's token requestor id (TR id) at the card network: the initiator of a card selection
 * request when the flow did not get one of its own. No code in the tree gives its value; this one
 * is ours.
 */
public final class TrIdProvider {
    private static final String DEFAULT_TR_ID = "00000000001";

    private TrIdProvider() {
    }

    /**
     * Always the same constant; nothing here depends on the user or the device.
     */
    public static String getDefaultTrId() {
        return DEFAULT_TR_ID;
    }
}
