/*
 * Asks subscribers to refresh the card list. It has a plain variant and one that also says whether
 * card assets changed. Both post only when a subscriber exists.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import eventbus.EventBusHelper;

@Keep
final public class RefreshCardListEvent {
    /**
     * Left false by the plain post, so subscribers cannot tell "no change" from "not stated".
     */
    public boolean isCardAssetChanged;

    private RefreshCardListEvent() {
    }

    public static void post() {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(RefreshCardListEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new RefreshCardListEvent());
        }
    }

    private RefreshCardListEvent(boolean isCardAssetChanged) {
        this.isCardAssetChanged = isCardAssetChanged;
    }

    /**
     * Same as post but records whether card assets changed.
     */
    public static void post(boolean isCardAssetChanged) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(RefreshCardListEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new RefreshCardListEvent(isCardAssetChanged));
        }
    }
}
