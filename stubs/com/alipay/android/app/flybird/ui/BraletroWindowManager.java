// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.BraletroWindowManager: the
// template (flybird) window of one trade, for the calling app's id. Its current page shower is the
// trade's adapter (the local view when the trade renders locally) when that adapter shows forms.
package com.alipay.android.app.flybird.ui;

import android.util.Log;

import com.alipay.android.app.base.BaseWindowManager;
import com.alipay.android.app.base.pay.IActivityAdapter;
import com.alipay.android.app.base.trade.Trade;
import com.alipay.android.app.base.trade.TradeManager;
import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;

public class BraletroWindowManager extends BaseWindowManager {
    private final String appId;

    public BraletroWindowManager(int bizId, String appId) {
        super(bizId);
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public FlybirdIFormShower getCurrentIFormShower() {
        Trade trade = TradeManager.getInstance().getTradeByBizId(bizId);
        if (trade == null) {
            return null;
        }
        IActivityAdapter adapter = trade.isRenderLocal() ? trade.getLocalViewAdapter() : trade.getActivityAdapter();
        return adapter instanceof FlybirdIFormShower ? (FlybirdIFormShower) adapter : null;
    }

    /** Closes the window (2007: finish) with the trade's result; a message says why (logged: no toast view here). */
    public void exit(String message) {
        if (message != null) {
            Log.w("MspWindow", "window " + bizId + " exits: " + message);
        }
        dispose(bizId, 2007, null, 0);
    }

    /** The native settings page opens in a local view; the local view container is not in this build. */
    public void createLocalViewContainer() {
        Log.w("MspWindow", "window " + bizId + ": no local view container");
    }
}
