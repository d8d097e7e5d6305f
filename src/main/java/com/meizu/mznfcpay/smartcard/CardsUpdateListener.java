package com.meizu.mznfcpay.smartcard;

/**
 * Hears the smart card switch being turned on or off (through SmartCardCallback).
 */
public interface CardsUpdateListener {
    /**
     * Called on the thread that calls SmartCardCallback.setEnabled, once per real change of the
     * switch.
     */
    void onEnabledChanged(boolean enabled);
}
