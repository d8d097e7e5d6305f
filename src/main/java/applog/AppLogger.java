package applog;

import android.util.Log;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * Tagged logger: {@code AppLogger.withTag(TAG).info("fmt %s", arg)}, or
 * {@code AppLogger logger = AppLogger.forTag(TAG); logger.info("msg");}, and the message-only
 * statics {@code AppLogger.log("msg")}. Writing is {@link Logger#write}'s.
 *
 * <p>{@code log}, {@code debug}, {@code warn}, {@code e} and {@code print} with one argument are
 * static, so {@code AppLogger.tag(TAG).log("msg")} calls the static method. To still write under
 * {@code TAG}, each factory leaves its tag for the next message-only call on the same thread;
 * with none left, the calling class's simple name is the tag.
 */
public class AppLogger {

    /**
     * Kept per thread, so a tag left on one thread never tags another thread's message.
     */
    private static final ThreadLocal<String> PENDING_TAG = new ThreadLocal<>();

    private final String tag;

    private AppLogger(String tag) {
        this.tag = tag;
    }

    private static AppLogger create(String tag) {
        // Set on every factory call, even when the instance is then used only for tagged calls.
        // The next message-only static on this thread takes this tag.
        PENDING_TAG.set(tag);
        return new AppLogger(tag);
    }

    public static AppLogger forTag(String tag) {
        return create(tag);
    }

    public static AppLogger getLogger(String tag) {
        return create(tag);
    }

    public static AppLogger of(String tag) {
        return create(tag);
    }

    public static AppLogger tag(String tag) {
        return create(tag);
    }

    public static AppLogger with(String tag) {
        return create(tag);
    }

    public static AppLogger withTag(String tag) {
        return create(tag);
    }

    /**
     * Read once and cleared, so one factory call tags at most one message-only call.
     */
    private static String takePendingTag() {
        String tag = PENDING_TAG.get();
        PENDING_TAG.remove();
        return tag;
    }

    private void writeTagged(int priority, Object msg, Object[] args) {
        // Cleared so a later message-only call on this thread does not pick up this logger's tag.
        PENDING_TAG.remove();
        Logger.write(priority, tag, msg, args);
    }

    // ---------------------------------------------------------------- message only

    public static void debug(Object msg) {
        Logger.write(Log.DEBUG, takePendingTag(), msg, null);
    }

    public static void print(Object msg) {
        Logger.write(Log.DEBUG, takePendingTag(), msg, null);
    }

    public static void log(Object msg) {
        Logger.write(Log.INFO, takePendingTag(), msg, null);
    }

    public static void warn(Object msg) {
        Logger.write(Log.WARN, takePendingTag(), msg, null);
    }

    public static void e(Object msg) {
        Logger.write(Log.ERROR, takePendingTag(), msg, null);
    }

    // ---------------------------------------------------------------- tagged; args fill the format

    public void v(Object msg, Object... args) {
        writeTagged(Log.VERBOSE, msg, args);
    }

    public void verbose(Object msg, Object... args) {
        writeTagged(Log.VERBOSE, msg, args);
    }

    public void d(Object msg, Object... args) {
        writeTagged(Log.DEBUG, msg, args);
    }

    public void debug(Object msg, Object... args) {
        writeTagged(Log.DEBUG, msg, args);
    }

    public void i(Object msg, Object... args) {
        writeTagged(Log.INFO, msg, args);
    }

    public void info(Object msg, Object... args) {
        writeTagged(Log.INFO, msg, args);
    }

    /**
     * Only calls with args reach this method. With msg alone, Java picks the static log(Object),
     * which uses the pending tag instead of this.tag.
     */
    public void log(Object msg, Object... args) {
        writeTagged(Log.INFO, msg, args);
    }

    public void notice(Object msg, Object... args) {
        writeTagged(Log.INFO, msg, args);
    }

    public void w(Object msg, Object... args) {
        writeTagged(Log.WARN, msg, args);
    }

    public void warn(Object msg, Object... args) {
        writeTagged(Log.WARN, msg, args);
    }

    public void error(Object msg, Object... args) {
        writeTagged(Log.ERROR, msg, args);
    }
}
