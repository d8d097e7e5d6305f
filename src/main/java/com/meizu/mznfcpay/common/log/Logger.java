package com.meizu.mznfcpay.common.log;

import android.os.Bundle;
import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The app's logger. Everything goes to android.util.Log under the caller's tag.
 *
 * Two call shapes:
 * <ul>
 *   <li>static, with a tag: {@code Logger.info(TAG, "msg")}, {@code Logger.error(TAG, "msg", e)},
 *   {@code Logger.debug(TAG, "fmt %s", arg)}; the tag may also be an object, whose class name is used.
 *   A message may be a String[] (joined) or a Bundle (its entries are written).</li>
 *   <li>static, message only: {@code Logger.d("msg")}; the tag is the calling class's simple name.</li>
 *   <li>tagged: {@code Logger.withTag(TAG).info("fmt %s", arg)} (also get, getLogger, of, tag, with, forTag).</li>
 * </ul>
 * A Throwable as the last argument is written with its stack trace; other arguments fill the
 * message's format specifiers, or are appended when the message has none.
 */
public class Logger {

    /** Tag used when neither the caller nor its class can be found. */
    static final String DEFAULT_TAG = "Wallet";

    /** Debug-only detail is written when {@code setprop log.tag.Wallet DEBUG} (or lower) is set. */
    public static final boolean DEBUG = isLoggable(Log.DEBUG);

    protected Logger() {
    }

    private static boolean isLoggable(int level) {
        try {
            // In plain JVM tests the Log methods throw RuntimeException; debug detail is then off.
            return Log.isLoggable(DEFAULT_TAG, level);
        } catch (RuntimeException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- tagged loggers

    public static TagLogger get(String tag) {
        // Each of these calls returns a new TagLogger; none is cached.
        return new TagLogger(tag);
    }

    public static TagLogger getLogger(String tag) {
        return new TagLogger(tag);
    }

    public static TagLogger of(String tag) {
        return new TagLogger(tag);
    }

    public static TagLogger tag(String tag) {
        return new TagLogger(tag);
    }

    public static TagLogger with(String tag) {
        return new TagLogger(tag);
    }

    public static TagLogger withTag(String tag) {
        return new TagLogger(tag);
    }

    public static TagLogger forTag(String tag) {
        return new TagLogger(tag);
    }

    /** A logger bound to one tag. */
    public static class TagLogger {
        private final String tag;

        /**
         * The tag is kept as given, null included; tagOf resolves it on every write, so null or
         * empty falls back to the calling class.
         */
        TagLogger(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void v(Object msg, Object... args) {
            write(Log.VERBOSE, tag, msg, args);
        }

        public void verbose(Object msg, Object... args) {
            write(Log.VERBOSE, tag, msg, args);
        }

        public void trace(Object msg, Object... args) {
            write(Log.VERBOSE, tag, msg, args);
        }

        public void d(Object msg, Object... args) {
            write(Log.DEBUG, tag, msg, args);
        }

        public void debug(Object msg, Object... args) {
            write(Log.DEBUG, tag, msg, args);
        }

        public void print(Object msg, Object... args) {
            write(Log.DEBUG, tag, msg, args);
        }

        public void i(Object msg, Object... args) {
            write(Log.INFO, tag, msg, args);
        }

        public void info(Object msg, Object... args) {
            write(Log.INFO, tag, msg, args);
        }

        public void log(Object msg, Object... args) {
            write(Log.INFO, tag, msg, args);
        }

        public void w(Object msg, Object... args) {
            write(Log.WARN, tag, msg, args);
        }

        public void warn(Object msg, Object... args) {
            write(Log.WARN, tag, msg, args);
        }

        public void e(Object msg, Object... args) {
            write(Log.ERROR, tag, msg, args);
        }

        public void error(Object msg, Object... args) {
            write(Log.ERROR, tag, msg, args);
        }
    }

    // ---------------------------------------------------------------- static, message only

    public static void v(Object msg) {
        // Args are null, so the message is never formatted: a '%' in it is written as is.
        write(Log.VERBOSE, null, msg, null);
    }

    public static void verbose(Object msg) {
        write(Log.VERBOSE, null, msg, null);
    }

    public static void trace(Object msg) {
        write(Log.VERBOSE, null, msg, null);
    }

    public static void d(Object msg) {
        write(Log.DEBUG, null, msg, null);
    }

    public static void debug(Object msg) {
        write(Log.DEBUG, null, msg, null);
    }

    public static void print(Object msg) {
        write(Log.DEBUG, null, msg, null);
    }

    public static void i(Object msg) {
        write(Log.INFO, null, msg, null);
    }

    public static void info(Object msg) {
        write(Log.INFO, null, msg, null);
    }

    public static void log(Object msg) {
        write(Log.INFO, null, msg, null);
    }

    public static void logMessage(Object msg) {
        write(Log.INFO, null, msg, null);
    }

    public static void w(Object msg) {
        write(Log.WARN, null, msg, null);
    }

    public static void warn(Object msg) {
        write(Log.WARN, null, msg, null);
    }

    public static void e(Object msg) {
        write(Log.ERROR, null, msg, null);
    }

    public static void error(Object msg) {
        write(Log.ERROR, null, msg, null);
    }

    public static void logException(Throwable t, Object msg) {
        // The Throwable is the only arg, so write splits it off and appends its trace:
        // logException(e, "sync") writes "sync" and then the trace.
        write(Log.ERROR, null, msg, new Object[]{t});
    }

    // ---------------------------------------------------------------- static, with a tag

    public static void v(Object tag, Object msg, Object... args) {
        // With two or more arguments the first is always the tag: d("value %s", v) logs v under
        // the tag "value %s". A Throwable passed as msg is written by its toString only; the trace
        // comes only when it is the last of args.
        write(Log.VERBOSE, tag, msg, args);
    }

    public static void verbose(Object tag, Object msg, Object... args) {
        write(Log.VERBOSE, tag, msg, args);
    }

    public static void trace(Object tag, Object msg, Object... args) {
        write(Log.VERBOSE, tag, msg, args);
    }

    public static void d(Object tag, Object msg, Object... args) {
        write(Log.DEBUG, tag, msg, args);
    }

    public static void debug(Object tag, Object msg, Object... args) {
        write(Log.DEBUG, tag, msg, args);
    }

    public static void print(Object tag, Object msg, Object... args) {
        write(Log.DEBUG, tag, msg, args);
    }

    public static void i(Object tag, Object msg, Object... args) {
        write(Log.INFO, tag, msg, args);
    }

    public static void info(Object tag, Object msg, Object... args) {
        write(Log.INFO, tag, msg, args);
    }

    public static void log(Object tag, Object msg, Object... args) {
        write(Log.INFO, tag, msg, args);
    }

    public static void w(Object tag, Object msg, Object... args) {
        write(Log.WARN, tag, msg, args);
    }

    public static void warn(Object tag, Object msg, Object... args) {
        write(Log.WARN, tag, msg, args);
    }

    public static void e(Object tag, Object msg, Object... args) {
        write(Log.ERROR, tag, msg, args);
    }

    public static void error(Object tag, Object msg, Object... args) {
        write(Log.ERROR, tag, msg, args);
    }

    // ---------------------------------------------------------------- writing

    /**
     * Writes one entry. {@code tag} is a String, an object (its class's simple name is used) or
     * null/empty (the calling class's simple name is used).
     */
    public static void write(int priority, Object tag, Object msg, Object[] args) {
        Throwable tr = null;
        // Only the last argument is checked: e(TAG, "failed %s", id, ex) fills %s with id and
        // appends the trace of ex. A Throwable anywhere else is formatted like any value.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            tr = (Throwable) args[args.length - 1];
            // Copied rather than changed in place, so the caller's varargs array is left as it
            // was.
            args = Arrays.copyOf(args, args.length - 1);
        }
        String text = format(toText(msg), args);
        if (tr != null) {
            // Log.getStackTraceString returns an empty string when the cause chain holds an
            // UnknownHostException; the entry then ends with a bare newline.
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        // println writes at the given priority without checking isLoggable; DEBUG gates only what
        // callers check themselves.
        Log.println(priority, tagOf(tag), text);
    }

    static String tagOf(Object tag) {
        if (tag instanceof String) {
            // An empty String tag is treated like null and replaced by the caller's class name.
            if (!((String) tag).isEmpty()) {
                return (String) tag;
            }
        } else if (tag instanceof Class) {
            // A Class gives its own simple name ("Inner" for Outer.Inner), while an object is cut
            // at '$' and gives "Outer".
            return ((Class<?>) tag).getSimpleName();
        } else if (tag != null) {
            // Objects are named after their runtime class, so i(this, ...) in a subclass uses the
            // subclass's name.
            return simpleName(tag.getClass().getName());
        }
        return callerTag();
    }

    /** Simple name of the first class on the stack that is not a logger. */
    static String callerTag() {
        // The trace starts at this method, so the logger's own frames (callerTag, tagOf, write,
        // the public method) are passed over by isLoggerClass.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String cls = element.getClassName();
            if (!isLoggerClass(cls)) {
                return simpleName(cls);
            }
        }
        // Reached only when every frame belongs to a logger class.
        return DEFAULT_TAG;
    }

    private static boolean isLoggerClass(String cls) {
        // startsWith also matches nested classes such as Logger$TagLogger, and any class whose
        // name only begins with Logger's full name.
        if (cls.startsWith(Logger.class.getName())) {
            return true;
        }
        try {
            // With initialize false the class is only looked up and its static initialiser never
            // runs. Subclasses of Logger count as loggers, so their wrappers never become the tag.
            Class<?> c = Class.forName(cls, false, Logger.class.getClassLoader());
            return Logger.class.isAssignableFrom(c) || "applog.AppLogger".equals(c.getName());
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    private static String simpleName(String className) {
        // "com.a.Foo$Bar" becomes "Foo". A name starting with '$' keeps it, since inner is then 0;
        // an empty result falls back to DEFAULT_TAG.
        String name = className.substring(className.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        if (inner > 0) {
            name = name.substring(0, inner);
        }
        return name.isEmpty() ? DEFAULT_TAG : name;
    }

    static String toText(Object msg) {
        if (msg instanceof String) {
            return (String) msg;
        }
        if (msg instanceof Object[]) {
            StringBuilder sb = new StringBuilder();
            // Parts are joined with no separator: {"a", 1} gives "a1", and a null part gives
            // "null". Primitive arrays are not Object[] and fall through to String.valueOf.
            for (Object part : (Object[]) msg) {
                sb.append(part);
            }
            return sb.toString();
        }
        if (msg instanceof Bundle) {
            Bundle bundle = (Bundle) msg;
            StringBuilder sb = new StringBuilder("Bundle{");
            boolean first = true;
            // Entries follow the Bundle's key order, which is not sorted.
            for (String key : bundle.keySet()) {
                if (!first) {
                    sb.append(", ");
                }
                first = false;
                sb.append(key).append('=').append(bundle.get(key));
            }
            return sb.append('}').toString();
        }
        return String.valueOf(msg);
    }

    /** Fills format specifiers with args; args that have no specifier to fill are appended. */
    static String format(String msg, Object[] args) {
        // With no args the message is kept as is, so a lone "100%" is written unchanged.
        if (args == null || args.length == 0) {
            return msg;
        }
        if (msg != null && msg.indexOf('%') >= 0) {
            // Extra args beyond the specifiers are dropped by String.format: ("a %s", 1, 2) gives
            // "a 1". A mismatch such as "%d" with a String, or too few args, throws
            // IllegalFormatException, and the text then goes out unformatted with the args
            // appended.
            try {
                return String.format(msg, args);
            } catch (IllegalFormatException ignored) {
                // written as given below
            }
        }
        // A null msg gives "null". Each arg goes through toText, so arrays and Bundles are
        // expanded: ("ids", 1, 2) gives "ids 1 2".
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) {
            sb.append(' ').append(toText(arg));
        }
        return sb.toString();
    }
}
