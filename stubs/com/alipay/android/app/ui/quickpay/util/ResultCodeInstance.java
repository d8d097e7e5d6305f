// Stand-in for the cashier SDK's com.alipay.android.app.ui.quickpay.util.ResultCodeInstance: the
// texts the cashier shows itself for some result codes (in place of the server's memo).
package com.alipay.android.app.ui.quickpay.util;

import java.util.HashMap;
import java.util.Map;

public class ResultCodeInstance {
    private static final ResultCodeInstance INSTANCE = new ResultCodeInstance();

    private final Map<String, String> localTexts = new HashMap<>();

    private ResultCodeInstance() {
        localTexts.put("4000", "系统繁忙，请稍后再试");
        localTexts.put("6001", "用户中途取消");
        localTexts.put("6002", "网络连接出错");
    }

    public static ResultCodeInstance getInstance() {
        return INSTANCE;
    }

    /** The local text for a result code, or null. */
    public String getLocalText(String resultCode) {
        return localTexts.get(resultCode);
    }
}
