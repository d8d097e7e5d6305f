package com.meizu.mznfcpay.common.util;

import android.os.Build;

/**
 * Device facts handed to partner SDKs.
 */
public class PolicyDataStore {

    public static String getDeviceVendor() {
        // As Build reports it, with no trimming or case change.
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
