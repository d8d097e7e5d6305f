package com.velnevio.digitalkey;

/**
 * Events of the digital keys that the framework service reports (the method names follow the
 * service interface, IDigitalKeyEventCallback).
 */
public interface DigitalKeyEventCallback {

    void onStatusChanged(String status);

    void onPropriteryDataChanged();

    void onUserAuthenticationPolicyChanged(String policy);

    /**
     * The notification bytes are handed over as received; nothing here parses them.
     */
    void onVehicleNotificationReceieved(byte[] notification);
}
