package com.meizu.mznfcpay.carkey.ui.nfcCarKey;

import org.greenrobot.eventbus.EventBus;

/**
 * The outcome of creating the blank NFC car key: isBlank when the blank key now stands on the SE
 * and in the card list, else creation failed.
 */
public class CarKeyStateEvent {
    public final boolean isBlank;

    public CarKeyStateEvent(boolean isBlank) {
        this.isBlank = isBlank;
    }

    /**
     * This is not a sticky post: a subscriber that registers afterwards misses it.
     */
    public static void post(boolean isBlank) {
        EventBus.getDefault().post(new CarKeyStateEvent(isBlank));
    }

    @Override
    public String toString() {
        return "CarKeyStateEvent{isBlank=" + isBlank + '}';
    }
}
