package log;

import android.os.Bundle;
import android.util.Log;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * Tag-first logger: {@code Logger2.info(TAG, "msg")}, {@code Logger2.error(TAG, "msg", e)},
 * {@code Logger2.debug(this, "msg")}. The levels and the writing are {@link Logger}'s; this class
 * adds the other names its callers use and the switches they test before costly logging.
 */
public class Logger2 extends Logger {

    /** Extra detail (dumps, timings) is logged. */
    public static final boolean enabled = DEBUG;
    /**
     * Same value as enabled. Both are fixed when the class loads.
     */
    public static final boolean isDebug = DEBUG;
    /** Call traces ("who called me") are logged. */
    public static final boolean traceEnabled = isLoggable(Log.VERBOSE);

    private Logger2() {
    }

    /**
     * A throwing check counts as not loggable, so the static switch above can never make class
     * loading fail.
     */
    private static boolean isLoggable(int level) {
        try {
            // Tested for the tag "Wallet", not the caller's tag, so raising that one tag's level
            // turns the traces on for all callers.
            return Log.isLoggable("Wallet", level);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static void detail(Object tag, Object msg, Object... args) {
        write(Log.VERBOSE, tag, msg, args);
    }

    /**
     * f and k both log at DEBUG, the same as debugArray.
     */
    public static void f(Object tag, Object msg, Object... args) {
        write(Log.DEBUG, tag, msg, args);
    }

    public static void k(Object tag, Object msg, Object... args) {
        write(Log.DEBUG, tag, msg, args);
    }

    public static void debugArray(Object tag, Object msg, Object... args) {
        write(Log.DEBUG, tag, msg, args);
    }

    /**
     * The format is passed as the message. How args are applied is up to Logger.write.
     */
    public static void debugFormat(Object tag, String format, Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    public static void format(Object tag, String format, Object... args) {
        write(Log.DEBUG, tag, format, args);
    }

    public static void infoObject(Object owner, Object msg, Object... args) {
        write(Log.INFO, owner, msg, args);
    }

    public static void log(Object tag, Object msg, Object... args) {
        write(Log.INFO, tag, msg, args);
    }

    public static void logInfo(Object tag, Object msg, Object... args) {
        write(Log.INFO, tag, msg, args);
    }

    public static void logBundle(Object tag, Bundle bundle) {
        // No extra args: the bundle itself is the message.
        write(Log.INFO, tag, bundle, null);
    }

    public static void notice(Object tag, Object msg, Object... args) {
        write(Log.INFO, tag, msg, args);
    }

    public static void write(Object tag, Object msg, Object... args) {
        // Logs at INFO, the same as log and notice.
        write(Log.INFO, tag, msg, args);
    }

    public static void logError(Object tag, Object msg, Object... args) {
        write(Log.ERROR, tag, msg, args);
    }
}
