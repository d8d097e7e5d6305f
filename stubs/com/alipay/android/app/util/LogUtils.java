// Stand-in for the cashier SDK's logger (com.alipay.android.app.util.LogUtils), which is not in
// the tree: writes to android.util.Log. The int is the SDK's level: 1 verbose, 2 debug, 4 info,
// 8 warn, 16 error (others are written as debug).
package com.alipay.android.app.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "MspLog";

    private LogUtils() {
    }

    private static int priority(int level) {
        switch (level) {
            case 1:
                return Log.VERBOSE;
            case 4:
                return Log.INFO;
            case 8:
                return Log.WARN;
            case 16:
                return Log.ERROR;
            default:
                return Log.DEBUG;
        }
    }

    /** A record: level, category tag, where, message. */
    public static void record(int level, String tag, String where, String msg) {
        Log.println(priority(level), TAG, (tag == null || tag.isEmpty() ? "" : tag + " ") + where + ": " + msg);
    }

    public static void a(int level, String tag, String where, String msg) {
        record(level, tag, where, msg);
    }

    public static void recordNoTag(int level, String where, String msg) {
        record(level, null, where, msg);
    }

    public static void log(int level, String where, String msg) {
        record(level, null, where, msg);
    }

    public static void printExceptionStackTrace(Throwable tr) {
        Log.w(TAG, "exception", tr);
    }
}
