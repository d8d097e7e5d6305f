package com.meizu.mznfcpay.hybrid;

/**
 * What H5RequestHandler tells the page that handed it a URL: the trade number and channel of a
 * pay it started (the pay result comes back to that page later), and whether the page may close
 * now (false while the page waits for such a result).
 */
public class HybridCallback {
    private String tradeNumber;
    private String channel;
    /**
     * Defaults to true, so a URL that starts no pay closes the entry page.
     */
    private boolean finishPage = true;

    /**
     * The setters return this so they can be chained.
     */
    public HybridCallback setTradeNumber(String tradeNumber) {
        this.tradeNumber = tradeNumber;
        return this;
    }

    public HybridCallback setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public HybridCallback setFinishPage(boolean finishPage) {
        this.finishPage = finishPage;
        return this;
    }

    public String getTradeNumber() {
        return tradeNumber;
    }

    public String getChannel() {
        return channel;
    }

    public boolean shouldFinishPage() {
        return finishPage;
    }
}
