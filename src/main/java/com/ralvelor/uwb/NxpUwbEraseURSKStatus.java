/*
 * Holds the result of deleting ranging data sets: an overall status byte, a session count and a
 * map from session ID to a per-session status byte.
 */
package com.ralvelor.uwb;

import java.util.HashMap;

/**
 * @hide
 */
public class NxpUwbEraseURSKStatus {

    private byte mStatus;
    private byte mNumberOfSessionId;
    private HashMap<Long, Byte> mSessionIdsStatus = new HashMap<>();

    public NxpUwbEraseURSKStatus(byte status, byte numOfSessionId,
            HashMap<Long, Byte> sessionIdStatus) {

        this.mStatus = status;
        this.mNumberOfSessionId = numOfSessionId;
        // Replaces the default empty map with the caller's reference; a null argument makes
        // getSessionIdsStatus throw NullPointerException.
        this.mSessionIdsStatus = sessionIdStatus;
    }

    public byte getNumberOfSessionId() {
        return mNumberOfSessionId;
    }

    public HashMap<Long, Byte> getSessionIdsStatus() {
        // Returns a copy, so changes the caller makes do not alter the stored map.
        return new HashMap<>(mSessionIdsStatus);
    }

    public byte getStatus() {
        return mStatus;
    }

    // For Logging.
    @Override
    public String toString() {
        return "NxpUwbEraseURSKStatus {" + ", mStatus = " + mStatus + ", mNumberOfSessionId = "
                + mNumberOfSessionId + ", mSessionIdsStatus = " + this.mSessionIdsStatus + '}';
    }
}
