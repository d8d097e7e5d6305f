package com.meizu.cardwallet.buscard.utils;

/** Hex text for APDU data sent to the bus-card servers. */
public final class Hex {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private Hex() {
    }

    /** Upper-case hex, two characters per byte; null gives null. */
    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        // Two characters per byte. An empty array gives "".
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask undoes sign extension. For example, byte 0xA5 (-91) >> 4 is -6, and -6 &
            // 0x0F is 10, which gives 'A'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }
}
