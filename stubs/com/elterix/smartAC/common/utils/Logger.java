// Stand-in for the smart access-card SDK's logger (com.elterix.smartAC.common.utils.Logger),
// which is not in the tree: writes to android.util.Log under one tag.
package com.elterix.smartAC.common.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "SmartAC";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
