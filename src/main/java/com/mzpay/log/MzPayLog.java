package com.mzpay.log;

import android.util.Log;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * Payment-flow logger: {@code MzPayLog.log(TAG, new String[]{"part", "part"})} writes the parts
 * joined, {@code MzPayLog.info(TAG, "msg")}, {@code MzPayLog.warn("msg")}. The levels and the
 * writing are {@link Logger}'s.
 */
public class MzPayLog extends Logger {

    /**
     * Protected rather than private so that PayLog can extend it; callers only use the static
     * methods.
     */
    protected MzPayLog() {
    }

    /** Tag-first form with the tag named in the method. */
    public static void logTagged(String tag, Object msg) {
        write(Log.INFO, tag, msg, null);
    }

    /** Continuation line of a multi-line dump, kept exactly as given. */
    public static void logRaw(Object msg) {
        write(Log.DEBUG, null, msg, null);
    }
}
