// Stand-in for the cashier SDK's com.alipay.android.app.ui.quickpay.util.MiniReadSmsBean: what a page
// asks the SMS reader for (its read-sms action) and the time of the request the code answers.
package com.alipay.android.app.ui.quickpay.util;

import com.alipay.android.app.json.JSONObject;

public class MiniReadSmsBean {
    public final JSONObject request;
    public final long requestTime;

    public MiniReadSmsBean(JSONObject request, long requestTime) {
        this.request = request;
        this.requestTime = requestTime;
    }
}
