package analytics;

import com.meizu.mznfcpay.carkey.utils.CarKeyUtils;

import log.Logger2;

/**
 * One usage record of a car maker's car key: binding a key or using it, with its outcome; it is
 * written to the app's log (the app's statistics channel).
 */
public class AnalyticsBuilder {
    private final int brandId;
    /**
     * Setters append with no separator, so two calls on one builder run together in a single line.
     */
    private final StringBuilder event = new StringBuilder();

    private AnalyticsBuilder(int brandId) {
        this.brandId = brandId;
    }

    public static AnalyticsBuilder forBrand(int brandId) {
        return new AnalyticsBuilder(brandId);
    }

    /** The outcome of binding a key. */
    public AnalyticsBuilder setResult(boolean success, String message) {
        event.append("bind success=").append(success).append(" msg=").append(message);
        return this;
    }

    /** The outcome of using a key (consume type, e.g. 3 the maker's app), for the account. */
    public AnalyticsBuilder setConsumeResult(boolean success, String message, int type, String account) {
        // Only whether an account was given is logged, never the account itself.
        event.append("consume success=").append(success).append(" msg=").append(message)
                .append(" type=").append(type).append(" signedIn=").append(account != null);
        return this;
    }

    /** The outcome of deleting a key, and from where the delete was asked. */
    public AnalyticsBuilder deleteResult(boolean success, String message, String fromWhere) {
        event.append("delete success=").append(success).append(" msg=").append(message).append(" from=").append(fromWhere);
        return this;
    }

    public void report() {
        // Same as send(). The text is not cleared, so a second call logs the same line again.
        send();
    }

    public void send() {
        // The result of getVehicleBrand is used directly, so brandId must be one it knows.
        Logger2.info("CarKeyAnalytics", CarKeyUtils.getVehicleBrand(brandId).getAbbr() + ": " + event);
    }

    /** A key's opening (or deleting, below) was asked again, and from where. */
    public AnalyticsBuilder openCard(String fromWhere) {
        event.append("open from=").append(fromWhere);
        return this;
    }

    public AnalyticsBuilder deleteCard(String fromWhere) {
        event.append("delete from=").append(fromWhere);
        return this;
    }
}
