package task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks later on the main thread (postDelayed, removeCallbacks), for code that has no
 * handler of its own at hand.
 */
public class DelayedTaskHelper extends Handler {

    public DelayedTaskHelper() {
        // Bound to the main looper, so tasks run on the UI thread whichever thread builds the
        // helper.
        super(Looper.getMainLooper());
    }
}
