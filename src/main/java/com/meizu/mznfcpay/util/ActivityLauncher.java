/*
 * Starts activities with launch options only when the platform allows it, and otherwise drops the
 * options. canStartWithOptions decides by API level and, on the newest levels, by whether the
 * screen is locked.
 */
package com.meizu.mznfcpay.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ActivityLauncher {
    /**
     * API27及以上仅在未锁屏时可以带Options启动Activity，API23~26可以，更低版本不可以
     *
     * @param context
     * @return can or not start activity with options
     */
    public static boolean canStartWithOptions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return !DeviceUtils.isScreenLocked(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    public static void startActivityCompat(Context context, Intent intent, Bundle options) {
        if (canStartWithOptions(context)) {
            context.startActivity(intent, options);
        } else {
            // Only the options Bundle is dropped; the intent is still started.
            context.startActivity(intent);
        }
    }

}
