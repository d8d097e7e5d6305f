package com.velnevio.digitalkey;

/**
 * Stand-in for the digital car key SDK's key data (com.velnevio.digitalkey.DigitalKeyData), which
 * no registry serves: the key's credential as the SDK hands it over and the app stores it (JSON,
 * read back with Gson), with only the fields the app reads.
 */
public class DigitalKeyData {
    private String digitalKeyId;
    private String vehicleId;
    private String vehicleOemId;
    private String notAfterTime;
    private String friendVerifiedStatus;
    private boolean ownerDigitalKey;

    /** The key's id on the framework. */
    public String getDigitalKeyId() {
        return digitalKeyId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    /** The car maker's id, Base64 text. */
    public String getVehicleOemId() {
        return vehicleOemId;
    }

    /** The end of the key's validity. */
    public String getNotAfterTime() {
        return notAfterTime;
    }

    /** "success" or "failed" once a shared (friend) key has been verified by the car. */
    public String getFriendVerifiedStatus() {
        return friendVerifiedStatus;
    }

    public boolean isOwnerDigitalKey() {
        return ownerDigitalKey;
    }
}
