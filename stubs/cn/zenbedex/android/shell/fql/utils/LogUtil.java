// Stand-in for the device-risk SDK's logger (cn.zenbedex.android.shell.fql.utils.LogUtil), which
// is not in the tree: writes to android.util.Log under one tag.
package cn.zenbedex.android.shell.fql.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "FQL";

    private LogUtil() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** Developer detail; extra values are appended. */
    public static void dev(String msg, Object... values) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object value : values) {
            sb.append(' ').append(value);
        }
        Log.v(TAG, sb.toString());
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void err(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
