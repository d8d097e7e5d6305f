// Stand-in for the cashier SDK's com.alipay.android.app.base.trade.TradeManager: keeps the trade
// callback that the inside-pay binder registers and reports each finished trade to it, and the
// running trades with their sessions by id. Nothing in this build starts a trade (no code makes a
// Trade), so no trade or session is found.
package com.alipay.android.app.base.trade;

import android.os.RemoteException;

import com.alipay.android.app.ITradeCallback;
import com.alipay.android.app.TradeSession;

public class TradeManager {
    private static final TradeManager INSTANCE = new TradeManager();

    private volatile ITradeCallback tradeCallback;

    public static TradeManager getInstance() {
        return INSTANCE;
    }

    public void registerTradeCallback(ITradeCallback callback) {
        tradeCallback = callback;
    }

    public void unregisterTradeCallback() {
        tradeCallback = null;
    }

    public ITradeCallback getTradeCallback() {
        return tradeCallback;
    }

    /** The callback of a trade: the one the binder registered (one caller at a time). */
    public ITradeCallback getTradeCallback(int tradeId) {
        return tradeCallback;
    }

    public Trade getTrade(int tradeId) {
        return null;
    }

    public Trade getTradeByBizId(int bizId) {
        return null;
    }

    public TradeSession getTradeSession(int tradeId) {
        return null;
    }

    /** Hands a finished trade's result to the registered callback, if any. */
    public void notifyTradeResult(String orderInfo, String status, int resultCode) {
        ITradeCallback cb = tradeCallback;
        if (cb != null) {
            try {
                cb.onCallback(orderInfo, status, resultCode);
            } catch (RemoteException ignored) {
                // the caller went away
            }
        }
    }
}
