/*
 * Tracks, in a single static flag shared by the whole process, whether the payment QR code is
 * shown, and announces changes on the event bus. post does nothing when the state is unchanged.
 * Otherwise it logs, and the constructor writes the new state to the flag while building the
 * event. setShown updates the flag silently. matchCardItem tells which card kinds this event
 * concerns.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.bankcard.model.BankCardItem;
import com.meizu.mznfcpay.eid.model.EIDCardItem;
import com.meizu.mznfcpay.model.BaseCardItem;

import log.Logger2;

import eventbus.EventBusHelper;

@Keep
final public class PaymentQRCodeShowEvent {
    /**
     * Shared by every instance and by the static methods; starts false.
     */
    static private boolean sShown;

    private PaymentQRCodeShowEvent(boolean shown) {
        // The flag is written here, so post changes it only when an event is actually built, which
        // happens only if a subscriber exists.
        sShown = shown;
    }

    public static boolean isShown() {
        return sShown;
    }

    public static boolean matchCardItem(BaseCardItem card){
        // True for bank cards and eID cards; false for any other type, including null.
        return card instanceof BankCardItem || card instanceof EIDCardItem;
    }

    public static void post(boolean shown) {
        // Repeated calls with the same value are ignored, so subscribers see only transitions.
        if (PaymentQRCodeShowEvent.sShown == shown) {
            return;
        }
        Logger2.log("PaymentQRCodeShowEvent",
                  "post " + PaymentQRCodeShowEvent.sShown + " -> " + shown);
        if (EventBusHelper.getInstance().hasSubscriberForEvent(PaymentQRCodeShowEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new PaymentQRCodeShowEvent(shown));
        }
    }

    /**
     * Updates the flag without notifying subscribers.
     */
    public static void setShown(boolean shown) {
        if (PaymentQRCodeShowEvent.sShown == shown) {
            return;
        }
        Logger2.log("PaymentQRCodeShowEvent",
                  "setShown " + PaymentQRCodeShowEvent.sShown + " -> " + shown);
        PaymentQRCodeShowEvent.sShown = shown;
    }
}
