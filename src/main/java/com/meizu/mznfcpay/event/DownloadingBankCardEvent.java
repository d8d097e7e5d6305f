/*
 * Posts a bare notice that a bank card is downloading, only when a subscriber exists.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
final public class DownloadingBankCardEvent {
    /**
     * Private, so instances come only from post.
     */
    private DownloadingBankCardEvent() {
    }

    public static void post() {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(DownloadingBankCardEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new DownloadingBankCardEvent());
        }
    }
}
