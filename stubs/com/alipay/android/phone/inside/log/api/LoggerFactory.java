/*
 * Stand-in for the Alipay "inside" SDK log entry com.alipay.android.phone.inside.log.api.LoggerFactory (not served by any
 * registry). The real SDK uploads trace, behaviour, exception and monitor records to Alipay; here each goes to the
 * Android log under an "inside-" tag.
 */
package com.alipay.android.phone.inside.log.api;

import android.util.Log;

import com.alipay.android.phone.inside.log.api.behavior.Behavior;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.log.api.ex.ExceptionEnum;

public final class LoggerFactory {

    public static final class TraceLogger {
        public void verbose(String tag, String msg) {
            Log.v("inside-" + tag, String.valueOf(msg));
        }

        public void debug(String tag, String msg) {
            Log.d("inside-" + tag, String.valueOf(msg));
        }

        public void info(String tag, String msg) {
            Log.i("inside-" + tag, String.valueOf(msg));
        }

        public void info(String tag, Throwable e) {
            Log.i("inside-" + tag, "", e);
        }

        public void infoWithError(String tag, String msg, Throwable e) {
            Log.i("inside-" + tag, String.valueOf(msg), e);
        }

        public void print(String tag, String msg) {
            Log.i("inside-" + tag, String.valueOf(msg));
        }

        public void print(String tag, Throwable e) {
            Log.i("inside-" + tag, "", e);
        }

        public void warn(String tag, String msg) {
            Log.w("inside-" + tag, String.valueOf(msg));
        }

        public void warn(String tag, Throwable e) {
            Log.w("inside-" + tag, e);
        }

        public void warn(String tag, String msg, Throwable e) {
            Log.w("inside-" + tag, String.valueOf(msg), e);
        }

        public void error(String tag, String msg) {
            Log.e("inside-" + tag, String.valueOf(msg));
        }

        public void error(String tag, Throwable e) {
            Log.e("inside-" + tag, "", e);
        }

        public void error(String tag, String msg, Throwable e) {
            Log.e("inside-" + tag, String.valueOf(msg), e);
        }
    }

    public static final class BehaviorLogger {
        public Behavior createBehavior(String group, BehaviorType type, String name) {
            return new Behavior(group, type, name);
        }

        public Behavior recordEvent(String group, BehaviorType type, String name) {
            return createBehavior(group, type, name);
        }

        /** Writes a record that was filled field by field. */
        public void event(Behavior behavior) {
            Log.i("inside-behavior", String.valueOf(behavior));
        }
    }

    public static final class ExceptionLogger {
        public void addException(String tag, String name) {
            Log.e("inside-" + tag, name);
        }

        public void addException(String tag, String name, Throwable e) {
            Log.e("inside-" + tag, name, e);
        }

        public void addException(ExceptionEnum kind, String tag, String name, Throwable e) {
            Log.e("inside-" + tag, kind + " " + name, e);
        }

        public void error(String tag, String name, Throwable e) {
            addException(tag, name, e);
        }

        public void addError(String tag, String name) {
            Log.e("inside-" + tag, name);
        }

        public void addError(String tag, String name, String detail) {
            Log.e("inside-" + tag, name + ": " + detail);
        }

        public void logException(String tag, String name, Throwable e) {
            addException(tag, name, e);
        }
    }

    public static final class MonitorLogger {
        public void addMonitor(String tag, String name, String value) {
            Log.i("inside-monitor-" + tag, name + "=" + value);
        }

        public void addMonitor(String tag, String name, long value) {
            addMonitor(tag, name, String.valueOf(value));
        }

        /** A business monitor record: its type, sub-type and labels (none when null). */
        public void mtBizReport(String bizType, String subType, String[] labels) {
            Log.i("inside-monitor-" + bizType, subType + (labels == null ? "" : "=" + java.util.Arrays.toString(labels)));
        }
    }

    private static final TraceLogger TRACE = new TraceLogger();
    private static final BehaviorLogger BEHAVIOR = new BehaviorLogger();
    private static final ExceptionLogger EXCEPTION = new ExceptionLogger();
    private static final MonitorLogger MONITOR = new MonitorLogger();

    private LoggerFactory() {
    }

    public static TraceLogger getTraceLogger() {
        return TRACE;
    }

    public static BehaviorLogger getBehaviorLogger() {
        return BEHAVIOR;
    }

    public static ExceptionLogger getExceptionLogger() {
        return EXCEPTION;
    }

    public static MonitorLogger getMonitorLogger() {
        return MONITOR;
    }

    /** Hands on the records a thread has gathered; each record here is written when it is made, so none wait. */
    public static void flush() {
    }
}
