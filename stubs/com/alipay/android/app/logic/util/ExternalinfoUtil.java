// Stand-in for the cashier SDK's com.alipay.android.app.logic.util.ExternalinfoUtil: reads the
// order string a caller passes (key="value"&key2="value2") and checks that a trade has one.
package com.alipay.android.app.logic.util;

import android.text.TextUtils;

import com.alipay.android.app.base.trade.Trade;
import com.alipay.android.app.base.trade.TradeManager;

import java.util.HashMap;
import java.util.Map;

public class ExternalinfoUtil {
    /** The order string's fields, quotes removed; null for an empty string. */
    public static Map<String, String> parseToMap(String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    /** True when the trade of this biz id exists and carries an order string. */
    public static boolean checkExternalInfo(int bizId) {
        Trade trade = TradeManager.getInstance().getTradeByBizId(bizId);
        return trade != null && !TextUtils.isEmpty(trade.getOrderInfo());
    }
}
