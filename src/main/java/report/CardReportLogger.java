package report;

import com.meizu.mznfcpay.stats.StatsTracker;

/**
 * Reports card events to the stats service as custom events with a value.
 */
public class CardReportLogger {

    /** A mode event: which card kind and which step. */
    public static void reportModeEvent(int card, int event) {
        // The value joins both numbers, e.g. card 2 and event 5 give "2_5".
        StatsTracker.trackCustomEventWithValue("copy_card_mode_event", card + "_" + event);
    }

    /**
     * One step of copying a card: card kind, step (or error type), whether it succeeded, and for a
     * failure the error code and message.
     */
    public static void reportCopyCard(int card, int type, boolean success, int errorCode, String subCode) {
        // E.g. card 1, type 3, failed with 500 and "E01" gives "1_3_fail_500_E01". A success drops
        // the code and message: "1_3_ok".
        String value = card + "_" + type + "_" + (success ? "ok" : "fail_" + errorCode + "_" + subCode);
        StatsTracker.trackCustomEventWithValue("copy_card", value);
    }

    /**
     * The instance holds no state; instance and static methods report the same way.
     */
    private static final CardReportLogger INSTANCE = new CardReportLogger();

    public static CardReportLogger getInstance() {
        return INSTANCE;
    }

    /** Whether a transit card order's refund request was accepted, with the order number. */
    public void reportRefund(boolean success, String orderNo) {
        // E.g. "ok_" followed by the order number. A null order number shows as "null".
        StatsTracker.trackCustomEventWithValue("refund", (success ? "ok_" : "fail_") + orderNo);
    }

    /**
     * A pay event of a card kind (-1: no card) with its result code; failed marks a failed step.
     */
    public void report(String resultCode, int cardType, int event, boolean failed) {
        // The event goes into the event name, e.g. "card_event_3" with the value "2_fail_E01". A
        // missing card gives "-1_ok_..." or "-1_fail_...".
        StatsTracker.trackCustomEventWithValue("card_event_" + event,
                cardType + "_" + (failed ? "fail_" : "ok_") + resultCode);
    }

    /** A plain event without a value. */
    public static void reportEvent(String event) {
        // Sent through the same call as the valued events, with an empty value.
        StatsTracker.trackCustomEventWithValue(event, "");
    }

    /** The type of the card the user made the default card. */
    public void reportDefaultCard(int cardType) {
        StatsTracker.trackCustomEventWithValue("default_card", String.valueOf(cardType));
    }

    /** Whether setting a card of this type as the default card succeeded. */
    public void reportSetDefaultResult(int cardType, boolean success) {
        // E.g. type 4 gives "4_ok" or "4_fail".
        StatsTracker.trackCustomEventWithValue("set_default_card", cardType + (success ? "_ok" : "_fail"));
    }

    /** The type of the card the user made the quick-pay card, and whether it took. */
    public void reportQuickPayCard(int cardType, boolean success) {
        // Same form as the default-card result, under its own event name.
        StatsTracker.trackCustomEventWithValue("quick_pay_card", cardType + (success ? "_ok" : "_fail"));
    }

    /** The delete page of a card was opened. */
    public static void reportPageOpen(String aid) {
        StatsTracker.trackCustomEventWithValue("delete_page_open", aid);
    }

    /** The user asked to delete a card. */
    public static void reportDelete(String aid) {
        StatsTracker.trackCustomEventWithValue("delete_card", aid);
    }

    /** The user entered the opening flow of a card kind (its card type). */
    public void logEnter(int cardType) {
        StatsTracker.trackCustomEventWithValue("card_flow_enter", String.valueOf(cardType));
    }

    /** The user left the opening flow of a card kind before it ended. */
    public void logExit(int cardType) {
        StatsTracker.trackCustomEventWithValue("card_flow_exit", String.valueOf(cardType));
    }
}
