/*
 * Looks up the trade named by the message's trade id. Types 2006 and 2007 make that trade exit,
 * waking threads waiting on its pay result; other types and unknown ids do nothing.
 */
package com.alipay.android.app.base;

import com.alipay.android.app.base.message.IMessageHandlerAdapter;
import com.alipay.android.app.base.message.MspMessage;
import com.alipay.android.app.base.trade.Trade;
import com.alipay.android.app.base.trade.TradeManager;
import com.alipay.android.app.json.JSONException;

public class BaseMessageHandlerAdapter implements IMessageHandlerAdapter {

	public void execute(MspMessage msg) throws JSONException {

		Trade t = TradeManager.getInstance().getTrade(msg.tradeId);

		switch (msg.type) {
		case 2006:
		case 2007:
			if (t != null) {
				t.exit();
			}
			break;

		}
	}
}
