// Stand-in for the cashier SDK's com.alipay.android.app.base.pay.PayEntrance. The cashier (its
// screens and its payment server) is not here, so no order can be paid: an empty order is refused
// with 4001 (parameter error), any other order ends with 4000 (payment failed); the result goes to
// the registered trade callback and comes back in the cashier's result-string form.
package com.alipay.android.app.base.pay;

import android.text.TextUtils;

import com.alipay.android.app.base.trade.TradeManager;

public class PayEntrance {
    public static final int RESULT_PAY_FAILED = 4000;
    public static final int RESULT_PARAMS_ERROR = 4001;

    public static String pay(String orderInfo, String extendInfo, boolean inside) {
        int code = TextUtils.isEmpty(orderInfo) ? RESULT_PARAMS_ERROR : RESULT_PAY_FAILED;
        String memo = code == RESULT_PARAMS_ERROR ? "order info is empty" : "cashier not available";
        TradeManager.getInstance().notifyTradeResult(orderInfo, String.valueOf(code), code);
        return "resultStatus={" + code + "};memo={" + memo + "};result={}";
    }
}
