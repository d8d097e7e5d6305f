package report;

import com.meizu.mznfcpay.stats.StatsTracker;

/**
 * Reports card events to the stats service as custom events with a value.
 */
public class CardReportLogger {

    /** A mode event: which card kind and which step. */
    public static void reportModeEvent(int card, int event) {
        StatsTracker.trackCustomEventWithValue("copy_card_mode_event", card + "_" + event);
    }

    /**
     * One step of copying a card: card kind, step (or error type), whether it succeeded, and for a
     * failure the error code and message.
     */
    public static void reportCopyCard(int card, int type, boolean success, int errorCode, String subCode) {
        String value = card + "_" + type + "_" + (success ? "ok" : "fail_" + errorCode + "_" + subCode);
        StatsTracker.trackCustomEventWithValue("copy_card", value);
    }
}
