/*
 * Parses the JSON status string returned by the Alipay SDK into its status, result and memo
 * fields, and maps the status to success or cancel checks.
 */
package com.meizu.cardwallet.buscard.snbutils;

import androidx.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

@Keep
public class AliPayResult {

    private static final String TAG = "AliPayResult";

    public String resultStatus;
    String result;
    String memo;

    public AliPayResult(String jsonString) {
        // For empty input, or when parsing fails, the fields are left null.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // optString returns an empty string for a missing key instead of null.
                resultStatus = jsonObj.optString("resultStatus");
                result = jsonObj.optString("result");
                memo = jsonObj.optString("memo");
            } catch (Exception e) {
                Log.w(TAG, "Parse alipay result fail.");
                e.printStackTrace();
            }
        }
    }


    /*
        9000	订单支付成功	仅表示请求支付成功，请以异步通知为准
        8000	正在处理中	支付结果未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
        4000	订单支付失败	仅表示请求支付失败
        5000	重复请求	可能请求宝宝扣款重复执行
        6001	用户中途取消
        6002	网络连接出错
        6004	支付结果未知（有可能已经支付成功）请查询商户订单列表中订单的支付状态
        其它	支付错误
    */

    public boolean isSuccess() {
        // Per the status table above, 8000 (still processing) also counts as success here, along
        // with 9000.
        return "9000".equals(resultStatus) || "8000".equals(resultStatus);
    }

    public boolean isCancel() {
        return "6001".equals(resultStatus);
    }


    /**
     * 返回resultStatus、memo与result
     */
    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};" + "result={" + result
                + "}";
    }

}
