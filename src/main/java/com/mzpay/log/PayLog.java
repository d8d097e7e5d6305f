package com.mzpay.log;

/**
 * The payment-flow logger under its short name; see {@link MzPayLog}.
 */
public class PayLog extends MzPayLog {

    /**
     * Private, like the parent's use: only the static methods are called.
     */
    private PayLog() {
    }
}
