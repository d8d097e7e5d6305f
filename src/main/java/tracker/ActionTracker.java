package tracker;

import android.text.TextUtils;

import log.Logger2;

/**
 * Records that a home page entry with its link was shown, in the app's log (the statistics
 * channel of the home page).
 */
public final class ActionTracker {
    private ActionTracker() {
    }

    public static void track(String action) {
        // A null or empty action is not logged.
        if (!TextUtils.isEmpty(action)) {
            Logger2.info("HomeActionTracker", "shown: " + action);
        }
    }
}
