/*
 * Holds one result about UWB device binding as four integers fixed by the constructor: a status,
 * the binding status, and the binding limits for the UWB device and for the embedded SE. Getters
 * hand back each value unchanged, and toString prints all four for logs.
 */
package com.ralvelor.uwb;

/** @hide */
public class NxpUwbBindingCount {
    /**
     * General status value, stored and reported separately from mBindingStatus; the class itself
     * gives it no meaning.
     */
    int mStatus;
    //if BindingStatus == 0 , uwb device is bound
    int mBindingStatus;
    // maximum limit for UWB device binding
    int mUwbsBindingCount;
    // maximum limit for Embedded SE binding
    int mSeBindingCount;

    public NxpUwbBindingCount(int status, int bindingStatus, int uwbsBindingCount,
            int seBindingCount) {
        mStatus = status;
        mBindingStatus = bindingStatus;
        mUwbsBindingCount = uwbsBindingCount;
        mSeBindingCount = seBindingCount;
    }

    public int getBindingStatus() {
        return mBindingStatus;
    }

    public int getSeBindingCount() {
        return mSeBindingCount;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getUwbsBindingCount() {
        return mUwbsBindingCount;
    }

    @Override
    public String toString() {
        return " NxpUwbBindingCount { , Status = " + mStatus + ", BindingStatus = " + mBindingStatus
                + ", UwbsBindingCount = " + mUwbsBindingCount + ", SeBindingCount = "
                + mSeBindingCount + "}";
    }
}
