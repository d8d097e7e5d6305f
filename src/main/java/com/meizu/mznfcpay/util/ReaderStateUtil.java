package com.meizu.mznfcpay.util;

/**
 * Whether the card-copy SDK's reader mode is currently on, so that it is reset before it is
 * entered again.
 */
public class ReaderStateUtil {

    /**
     * Volatile so a change made on one thread is seen by others. A check followed by a set is
     * still not atomic.
     */
    private static volatile boolean readerActive;

    public static void setReaderActive(boolean active) {
        readerActive = active;
    }

    public static boolean isReaderActive() {
        return readerActive;
    }

    /** Cached result of the union-pay real name check, refreshed from the user state and cleared on unbind. */
    private static volatile boolean realNameAuthed;

    /**
     * False until set, including after each process start.
     */
    public static void setRealNameAuthed(boolean authed) {
        realNameAuthed = authed;
    }

    public static boolean isRealNameAuthed() {
        return realNameAuthed;
    }
}
