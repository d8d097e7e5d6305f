/*
 * Stand-in for the maker's common-widget helper com.meizu.common.util.DeviceUtils (not served by any
 * registry): the phone model, and whether the phone has the maker's own haptic engine (its extended
 * haptic feedback constants). Only the maker's phones have it; this build runs on none of them.
 */
package com.meizu.common.util;

import android.os.Build;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static boolean isHapticSupported() {
        return false;
    }
}
