/*
 * Reports the outcome of opening a door card. postResult() decides the type from the card alone
 * and posts only when a subscriber is registered, so an unheard result is dropped.
 */
package com.meizu.mznfcpay.entrancecard.eventbus;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.entrancecard.model.EntranceCardItem;

import org.greenrobot.eventbus.EventBus;

@Keep
public class OpenEntranceCardEvent {
    public static final int TYPE_ISSUE_SUCCESS = 1;
    public static final int TYPE_ISSUE_FAILED = 2;

    public int type;
    public EntranceCardItem card;

    private OpenEntranceCardEvent(int type, EntranceCardItem card) {
        this.type = type;
        this.card = card;
    }

    @Override
    public String toString() {
        // Only the type is printed, and any value other than TYPE_ISSUE_FAILED shows as Success.
        return "OpenEntranceCardEvent{" +
                "type=" + (type == TYPE_ISSUE_FAILED ? "Failed" : "Success") +
                '}';
    }

    public static void postResult(EntranceCardItem card) {
        if (EventBus.getDefault().hasSubscriberForEvent(OpenEntranceCardEvent.class)) {
            // A null card means failure; any non-null card means success, e.g. postResult(null)
            // posts type 2 with no card.
            EventBus.getDefault().post(new OpenEntranceCardEvent(card == null ? TYPE_ISSUE_FAILED : TYPE_ISSUE_SUCCESS, card));
        }
    }

}
