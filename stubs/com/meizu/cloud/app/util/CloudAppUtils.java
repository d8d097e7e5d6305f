/*
 * Stand-in for the maker's app-store SDK class com.meizu.cloud.app.util.CloudAppUtils (not served by
 * any registry): tells whether the app store has blocked this app from starting (for instance a
 * forced update). There is no app store here, so the app is never blocked.
 */
package com.meizu.cloud.app.util;

import android.content.Context;

public class CloudAppUtils {

    private CloudAppUtils() {
    }

    public static boolean isLaunchBlocked(Context context) {
        return false;
    }
}
