package com.meizu.business.util;

/** Status-word checks on APDU responses. */
public final class ApduUtils {
    private ApduUtils() {
    }

    /** True when the response ends with the status word sw1 sw2. */
    public static boolean checkSw(byte[] response, int sw1, int sw2) {
        // Bytes are signed, so they are masked before comparing. Without the mask, a status byte
        // 0x90 would read as -112.
        return response != null && response.length >= 2
                && (response[response.length - 2] & 0xFF) == sw1
                && (response[response.length - 1] & 0xFF) == sw2;
    }
}
