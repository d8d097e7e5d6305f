package com.meizu.cardwallet.buscard.utils;

/**
 * Result of one bus-card step (order, payment, applet manage, issue, topup): resCode 0 is success,
 * other values are the step's own codes; resInfo carries the reply body or a message.
 */
public interface ITaskCallback {
    /**
     * resCode 0 means success.
     */
    void onResult(int resCode, Object resInfo);
}
