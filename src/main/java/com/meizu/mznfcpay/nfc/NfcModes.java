package com.meizu.mznfcpay.nfc;

/**
 * SAK values the NFC controller answers a reader with: a door (Mifare) card, a payment
 * (ISO-DEP) card, or both.
 */
public class NfcModes {
    public static final long SAK_ENTRANCE = 0x08;
    public static final long SAK_CARD = 0x20;
    /**
     * 0x28 is 0x08 | 0x20, so the controller answers as both kinds.
     */
    public static final long SAK_MIXED = 0x28;
}
