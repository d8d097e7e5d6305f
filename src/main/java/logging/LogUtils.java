package logging;

import android.util.Log;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * Tag-first logging for the car-key jobs and screens: {@code LogUtils.info(TAG, "msg")}.
 * The levels and the writing are {@link Logger}'s; this class adds the job and trace forms.
 */
public class LogUtils extends Logger {

    private LogUtils() {
    }

    /** A job's progress, tagged with the job's class name: {@code LogUtils.logJob(this, "doing...")}. */
    public static void logJob(Object job, Object msg, Object... args) {
        // The job object itself is passed as the tag.
        write(Log.INFO, job, msg, args);
    }

    /** Writes the message with the stack that led here, to see who called. */
    public static void traceCaller(Object tag, Object msg) {
        // The Throwable is created, never thrown, so its stack starts here and the next frame is
        // the caller. At VERBOSE it may be filtered out.
        write(Log.VERBOSE, tag, msg, new Object[]{new Throwable("caller")});
    }
}
