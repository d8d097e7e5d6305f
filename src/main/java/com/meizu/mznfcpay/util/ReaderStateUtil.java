package com.meizu.mznfcpay.util;

/**
 * Whether the card-copy SDK's reader mode is currently on, so that it is reset before it is
 * entered again.
 */
public class ReaderStateUtil {

    private static volatile boolean readerActive;

    public static void setReaderActive(boolean active) {
        readerActive = active;
    }

    public static boolean isReaderActive() {
        return readerActive;
    }
}
