package com.meizu.mznfcpay;

/**
 * Process-wide card state while WipeAllCardJob removes cards: screens that list cards skip their
 * checks while a wipe is running.
 */
public class CardStateController {
    /**
     * Volatile, so a flag set on one thread is seen at once by screens reading it on another.
     */
    private static volatile boolean sWiping;
    private static volatile boolean sEntranceWiping;

    public static boolean isWiping() {
        return sWiping;
    }

    public static void setWiping(boolean wiping) {
        sWiping = wiping;
    }

    /** Entrance cards are still being removed (their wipe runs after the bank-card step). */
    public static boolean isEntranceWiping() {
        return sEntranceWiping;
    }

    public static void setEntranceWiping(boolean wiping) {
        sEntranceWiping = wiping;
    }

    /**
     * The wallet reports the bank cards wiped on the SE (no bank card left): the wipe that kept
     * the wiping state for them is over.
     */
    public static void setHasBankCard(boolean hasBankCard) {
        // This only ever clears the flag: reporting that bank cards remain leaves it unchanged,
        // and the entrance flag is never touched here.
        if (!hasBankCard) {
            sWiping = false;
        }
    }
}
