// Stand-in for AOSP's UWB support library class com.google.uwb.support.fira.FiraProtocolVersion
// (packages/modules/Uwb support_lib), which no registry serves: a FiRa protocol version major.minor.
package com.google.uwb.support.fira;

public class FiraProtocolVersion {
    private final int mMajor;
    private final int mMinor;

    public FiraProtocolVersion(int major, int minor) {
        mMajor = major;
        mMinor = minor;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    @Override
    public String toString() {
        return mMajor + "." + mMinor;
    }
}
