package report;

import android.text.TextUtils;

import com.meizu.mznfcpay.stats.StatsTracker;

/**
 * Reports the pay-check steps (an eID being opened, checked or deleted, and the outcome) to the
 * stats service. Each call builds one report that execute() sends.
 */
public class PayCheckManager {
    private static final PayCheckManager INSTANCE = new PayCheckManager();

    public static PayCheckManager getInstance() {
        return INSTANCE;
    }

    /** One report, sent by execute(). */
    public static class Report {
        private final String event;
        private final String value;

        Report(String event, String value) {
            this.event = event;
            this.value = value;
        }

        /**
         * Every call sends again; nothing stops one report from going out twice.
         */
        public void execute() {
            StatsTracker.trackCustomEventWithValue(event, value);
        }
    }

    /** A check entered from the given page. */
    public Report check(String fromPage) {
        return new Report("pay_check", from(fromPage));
    }

    /** A check started; fromFail says it starts from the failure page. */
    public Report startCheck(boolean fromFail, String fromWhere) {
        // E.g. from the failure page with "home" gives "fail_home".
        return new Report("pay_check_start", (fromFail ? "fail_" : "") + from(fromWhere));
    }

    /** A queued operation (by request id) that a later onCheckResult ends. */
    public Report onCheckStart(String fromWhere) {
        // Uses the same event name as startCheck, without the failure mark.
        return new Report("pay_check_start", from(fromWhere));
    }

    /** The end of a check: success, or the reason it failed. */
    public Report onCheckResult(boolean success, String failReason, String fromWhere) {
        // E.g. "fail_timeout_home", or "ok_home" on success. A null reason shows as "null".
        return new Report("pay_check_result", (success ? "ok_" : "fail_" + failReason + "_") + from(fromWhere));
    }

    /**
     * Null and empty both become "", so a missing page adds nothing to the value.
     */
    private static String from(String where) {
        return TextUtils.isEmpty(where) ? "" : where;
    }
}
