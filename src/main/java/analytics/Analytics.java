package analytics;

import android.text.TextUtils;

import com.meizu.mznfcpay.stats.StatsTracker;

/**
 * Reports the outcome of a card operation (success, or the failure reason) to the stats service,
 * with the page it was started from. Each call builds one report that send() sends.
 */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /** One report, sent by send(). */
    public static class Event {
        private final String value;

        Event(String value) {
            this.value = value;
        }

        public void send() {
            // Every report goes under the one event name card_result, so only the value tells
            // reports apart.
            StatsTracker.trackCustomEventWithValue("card_result", value);
        }
    }

    /** The result of an operation started from fromWhere. */
    public Event trackResult(boolean success, String message, String fromWhere) {
        // For example, a failure with "errcode#3" from "home" gives "fail_errcode#3_home". Success
        // with no page gives "ok", and a failure with a null message gives "fail_".
        return new Event((success ? "ok" : "fail_" + (message == null ? "" : message))
                + (TextUtils.isEmpty(fromWhere) ? "" : "_" + fromWhere));
    }

    /** A result with its detail (an error code such as "errcode#3"). */
    public Event addEvent(boolean success, String detail) {
        return trackResult(success, detail, null);
    }

    /** A result with its detail and the page it was started from. */
    public Event addEvent(boolean success, String detail, String fromWhere) {
        return trackResult(success, detail, fromWhere);
    }
}
