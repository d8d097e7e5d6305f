// Stand-in for the cashier SDK's com.alipay.android.app.TradeSession: the session one trade runs
// in. Only its type is used here (Trade.getTradeSession); no trade is started in this build, so
// none is made.
package com.alipay.android.app;

public class TradeSession {
}
