/*
 * Stand-in for the maker's cloud-base helper com.meizu.cloud.base.utils.RootUtils (not served by any
 * registry): says whether the phone is rooted, by looking for an "su" binary in the usual system folders.
 */
package com.meizu.cloud.base.utils;

import android.content.Context;

import java.io.File;

public class RootUtils {
    private static final String[] SU_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/", "/su/bin/"
    };

    private RootUtils() {
    }

    public static boolean isRooted(Context context) {
        for (String dir : SU_DIRS) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
