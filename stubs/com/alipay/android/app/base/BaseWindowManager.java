// Stand-in for the cashier SDK's com.alipay.android.app.base.BaseWindowManager: the window of one
// trade: its page stack, its errors (logged), and its end (dispose): the trade gets the result
// string, is marked finished and its waiters are woken. No page renderer is in this build.
package com.alipay.android.app.base;

import android.util.Log;

import com.alipay.android.app.base.model.PayResult;
import com.alipay.android.app.base.trade.Trade;
import com.alipay.android.app.base.trade.TradeManager;
import com.alipay.android.app.flybird.ui.data.FlybirdFrameStack;
import com.alipay.android.app.flybird.ui.data.FlybirdWindowFrame;

public class BaseWindowManager implements FlybirdFrameStack.OnFrameChangedListener {
    protected final int bizId;
    private final FlybirdFrameStack frameStack = new FlybirdFrameStack(this);

    public BaseWindowManager(int bizId) {
        this.bizId = bizId;
    }

    public FlybirdFrameStack getFrameStack() {
        return frameStack;
    }

    @Override
    public void onFrameChanged(FlybirdWindowFrame frame) {
        // the SDK draws the page here; no page renderer is in this build
    }

    public void onException(Throwable throwable) {
        Log.w("MspWindow", "window " + bizId + " error", throwable);
    }

    /** Closes the window for message code what (2006 back, 2007 finish) with the caller's result string. */
    public void dispose(int bizId, int what, String result, int reason) {
        frameStack.clearDataStack();
        Trade trade = TradeManager.getInstance().getTradeByBizId(bizId);
        if (trade == null) {
            return;
        }
        PayResult payResult = trade.getPayResult();
        if (payResult != null && result != null) {
            payResult.setResult(result);
        }
        trade.setFinished(true);
        trade.exit();
    }
}
