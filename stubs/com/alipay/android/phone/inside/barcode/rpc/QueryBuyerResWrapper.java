/*
 * Stand-in for the Alipay barcode RPC reply com.alipay.android.phone.inside.barcode.rpc.QueryBuyerResWrapper (not served
 * by any registry): the trade a pay code paid for, as the JSON the pay-result callers read.
 */
package com.alipay.android.phone.inside.barcode.rpc;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBuyerResWrapper {
    public boolean success;
    public String resultCode;
    public String memo;
    public String tradeNo;
    public String payStatus;
    public String amount;
    public String merchantName;

    public JSONObject analysisQueryResult() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("success", success);
        json.put("resultCode", resultCode);
        json.put("memo", memo);
        json.put("tradeNo", tradeNo);
        json.put("payStatus", payStatus);
        json.put("amount", amount);
        json.put("merchantName", merchantName);
        return json;
    }
}
