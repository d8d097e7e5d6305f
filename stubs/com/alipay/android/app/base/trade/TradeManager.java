// Stand-in for the cashier SDK's com.alipay.android.app.base.trade.TradeManager: keeps the trade
// callback that the inside-pay binder registers and reports each finished trade to it.
package com.alipay.android.app.base.trade;

import android.os.RemoteException;

import com.alipay.android.app.ITradeCallback;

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
