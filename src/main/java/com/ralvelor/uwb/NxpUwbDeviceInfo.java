/*
 * Mutable holder for a UWB chip's type, a device name and three byte-array version fields. Setters
 * fill it, getters return copies of the arrays, and toString formats everything for logging.
 */
package com.ralvelor.uwb;

import java.util.Arrays;

/**
 * @hide
 */
public class NxpUwbDeviceInfo {

    private byte mUwbChipType;
    private byte[] mFwVersion;
    private byte[] mCccVersion;
    private byte[] mUciCccVersion;
    private String mUwbDeviceName;

    /**
     * Arrays and the name start as null; mUwbChipType keeps the default 0.
     */
    public NxpUwbDeviceInfo() {
        mUciCccVersion = null;
        mCccVersion = null;
        mUwbDeviceName = null;
        mFwVersion = null;
    }

    public byte[] getCccVersion() {
        // Clones the stored array, so calling this before setCccVersion throws
        // NullPointerException; the same holds for the other two array getters.
        return mCccVersion.clone();
    }

    public byte[] getFwVersionInfo() {
        return mFwVersion.clone();
    }

    public byte[] getUciCccVersion() {
        return mUciCccVersion.clone();
    }

    public byte getUwbChipType() {
        return mUwbChipType;
    }

    public String getUwbDeviceName() {
        return mUwbDeviceName;
    }

    public void setCccVersion(byte[] cccVersion) {
        // Stores the caller's array reference, so later changes the caller makes to that array
        // appear in what the getters copy.
        this.mCccVersion = cccVersion;
    }

    public void setFwVersionInfo(byte[] fwVersion) {
        this.mFwVersion = fwVersion;
    }

    public void setUciCccVersion(byte[] uciCccVersion) {
        this.mUciCccVersion = uciCccVersion;
    }

    public void setUwbChipType(byte uwbChipType) {
        this.mUwbChipType = uwbChipType;
    }

    public void setUwbDeviceName(String uwbDeviceName) {
        this.mUwbDeviceName = uwbDeviceName;
    }

    @Override
    public String toString() {
        // Each array is null-checked, so toString prints "null" for an unset field instead of
        // throwing.
        return "NxpUwbDeviceInfo:" + " UwbDeviceName: " + mUwbDeviceName + ", UwbChipType: "
                + mUwbChipType + ", UciCccVersion: "
                + (mUciCccVersion == null ? null : Arrays.toString(mUciCccVersion))
                + ", CccVersion: " + (mCccVersion == null ? null : Arrays.toString(mCccVersion))
                + ", mFwVersion: "
                + (mFwVersion == null ? null : Arrays.toString(mFwVersion));
    }
}
