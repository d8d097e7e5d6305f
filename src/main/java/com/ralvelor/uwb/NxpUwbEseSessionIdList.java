/*
 * Holds an eSE session query result: a status byte, a session count and a Long array of session
 * IDs.
 */
package com.ralvelor.uwb;

import java.util.Arrays;

/**
 * @hide
 */
public class NxpUwbEseSessionIdList {

    private byte mStatus;
    private int mNumberOfSessions;
    private Long[] mSessionIdList;

    public NxpUwbEseSessionIdList(byte status, int numberOfSessions, Long[] sessionIdList) {
        this.mStatus = status;
        // The count is stored as given and is not checked against the array length.
        this.mNumberOfSessions = numberOfSessions;
        this.mSessionIdList = sessionIdList;
    }

    public int getSessionCount() {
        return mNumberOfSessions;
    }

    public Long[] getSessionIdList() {
        // Returns a copy of the array; if a null array was passed in, this throws
        // NullPointerException.
        return mSessionIdList.clone();
    }

    public byte getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so logging does not throw.
        return "NxpUwbEseSessionIdList { mStatus = " + mStatus + ", mNumberOfSessions = "
                + mNumberOfSessions + ", sessionIdList = "
                + Arrays.toString(mSessionIdList) + '}';
    }
}
