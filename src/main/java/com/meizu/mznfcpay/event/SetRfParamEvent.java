/*
 * Reports the result of setting an RF parameter over the event bus. Each event carries a name, an
 * int value and a success flag. The is methods classify events by their name: ABF events are named
 * "Type " plus AbfFormatter's text, and NC and phase events are matched by substring or exact
 * code.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.nfcmode.AbfMaskCodes.AbfFormatter;

import eventbus.EventBusHelper;

@Keep
final public class SetRfParamEvent {
    public String name;
    public int value;
    public boolean success;

    private SetRfParamEvent(String name, boolean success) {
        // Delegates with value 0 for name-only events.
        this(name, 0, success);
    }

    public static void post(String name, int value, boolean success) {
        if (EventBusHelper.getInstance().hasSubscriberForEvent(SetRfParamEvent.class)) {
            EventBusHelper.getInstance()
                          .post(new SetRfParamEvent(name, value, success));
        }
    }

    private SetRfParamEvent(String name, int value, boolean success) {

        this.name = name;
        this.value = value;
        this.success = success;
    }

    public static void post(String name, boolean success) {
        // Same as the three-argument post with value 0.
        post(name, 0, success);
    }

    public static void postTypeABF(int abf, boolean success) {
        // The name prefix makes isTypeABFEvent true for these events, and the raw abf is kept in
        // value.
        post("Type " + AbfFormatter.toAbfString(abf), abf, success);
    }

    public boolean isNC() {
        // True if the name contains "Noise Ctrl" or equals "A00D" ignoring case; a null name gives
        // false.
        return name != null && (name.contains("Noise Ctrl") ||
                                "A00D".equalsIgnoreCase(name));
    }

    public boolean isPhase() {
        // True if the name contains "Phase" or equals "A06A" ignoring case; a null name gives
        // false.
        return name != null && (name.contains("Phase") ||
                                "A06A".equalsIgnoreCase(name));
    }

    public boolean isTypeABFEvent() {
        // Case-sensitive prefix check; a null name gives false.
        return name != null && name.startsWith("Type");
    }

    @Override
    public String toString() {
        // Prints only the name and success, not value.
        return "SetABFEvent={" +
               name +
               ", " + success +
               "}}";
    }
}
