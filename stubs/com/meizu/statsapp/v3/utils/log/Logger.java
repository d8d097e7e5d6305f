/*
 * Stand-in for the maker's usage-stats SDK logger com.meizu.statsapp.v3.utils.log.Logger (not served by any
 * registry): writes to android.util.Log and to any added appenders (file logging is off unless set).
 */
package com.meizu.statsapp.v3.utils.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
    public static boolean fileLogEnabled = false;

    private static final List<FileLogAppender> APPENDERS = new CopyOnWriteArrayList<>();

    public static void addAppender(FileLogAppender appender) {
        APPENDERS.add(appender);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        append("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        append("W", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        append("D", tag, msg);
    }

    /** The name the offline-stats pieces log under: a debug line. */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    /** Same as debug, under the name the offline service stub uses. */
    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    private static void append(String level, String tag, String msg) {
        for (FileLogAppender appender : APPENDERS) {
            appender.append(level, tag, msg);
        }
    }
}
