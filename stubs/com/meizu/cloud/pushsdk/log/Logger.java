// Stand-in for the push SDK's logger (com.meizu.cloud.pushsdk.log.Logger), which is not in the
// tree: writes to android.util.Log under the caller's tag.
package com.meizu.cloud.pushsdk.log;

import android.util.Log;

public class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
