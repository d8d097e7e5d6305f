// Stand-in for the cashier SDK's com.alipay.android.app.base.trade.TradeManager: keeps the trade
// callback that the inside-pay binder registers and reports each finished trade to it, and the
// running trades with their sessions by id (a trade's biz id is its trade id here).
package com.alipay.android.app.base.trade;

import android.os.RemoteException;

import com.alipay.android.app.ITradeCallback;
import com.alipay.android.app.TradeSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TradeManager {
    private static final TradeManager INSTANCE = new TradeManager();

    private volatile ITradeCallback tradeCallback;
    private final Map<Integer, Trade> trades = new ConcurrentHashMap<>();
    private final Map<Integer, TradeSession> sessions = new ConcurrentHashMap<>();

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

    public void addTrade(Trade trade) {
        trades.put(trade.getTradeId(), trade);
        sessions.put(trade.getTradeId(), new TradeSession(trade.getTradeId()));
    }

    public void removeTrade(int tradeId) {
        trades.remove(tradeId);
        sessions.remove(tradeId);
    }

    public Trade getTrade(int tradeId) {
        return trades.get(tradeId);
    }

    public Trade getTradeByBizId(int bizId) {
        return trades.get(bizId);
    }

    public TradeSession getTradeSession(int tradeId) {
        return sessions.get(tradeId);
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
