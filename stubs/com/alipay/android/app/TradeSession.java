// Stand-in for the cashier SDK's com.alipay.android.app.TradeSession: the session one trade runs
// in (its id; the gateway session key once the cashier has one).
package com.alipay.android.app;

public class TradeSession {
    private final int tradeId;
    private volatile String sessionKey;

    public TradeSession(int tradeId) {
        this.tradeId = tradeId;
    }

    public int getTradeId() {
        return tradeId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }
}
