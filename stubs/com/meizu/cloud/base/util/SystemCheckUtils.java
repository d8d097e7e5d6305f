/*
 * Stand-in for the maker's cloud-base helper com.meizu.cloud.base.util.SystemCheckUtils (not served by any
 * registry): asks whether the maker's system has blocked this app from being used. That system service does
 * not exist here, so nothing is blocked.
 */
package com.meizu.cloud.base.util;

import android.content.Context;

public class SystemCheckUtils {

    private SystemCheckUtils() {
    }

    public static boolean isBlocked(Context context) {
        return false;
    }
}
