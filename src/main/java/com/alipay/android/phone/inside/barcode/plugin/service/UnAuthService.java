/*
 * Closes the SDK. closeSdk first runs the account-uniformity service with reLogin set to false and
 * ignores its failures. It then sends the close request and reports SUCCESS or FAILED under
 * resultCode.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.rpc.BarcodePayRequest;
import com.alipay.android.phone.inside.barcode.rpc.unauth.InsideSdkCloseResult;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class UnAuthService extends AbstractInsideService {

    /**
     * closeSdk时处理账户一致性
     */
    private void dealUniformity(JSONObject json) {
        try {
            //closeSdk时(不重新登录)
            json.put("reLogin", false);
            // reLogin is added to the caller's JSON object in place. Any failure here, including a
            // non-Bundle result, is only logged, so closing continues.
            Bundle accountResult = (Bundle) ServiceExecutor.startService("COMMONBIZ_SERVICE_ACCOUNTUNIFORMITY", json);
            LoggerFactory.getTraceLogger().info("inside", "UnAuthService::dealUniformity > " + accountResult);
        } catch (Throwable t) {
            LoggerFactory.getTraceLogger().error("inside", t);
        }
    }

    /**
     * 关闭SDK
     */
    public Bundle closeSdk(JSONObject bundle) throws Exception {
        Bundle resultBundle = new Bundle();
        dealUniformity(bundle);
        InsideSdkCloseResult result = BarcodePayRequest.requestCloseSdk();
        // A null result is treated the same as an unsuccessful one.
        if (result != null && result.success) {
            resultBundle.putString("resultCode", "SUCCESS");
        } else {
            resultBundle.putString("resultCode", "FAILED");
        }
        return resultBundle;
    }

    @Override
    public Object startForResult(Object data) throws Exception {
        // Expects a JSONObject; any other argument type throws ClassCastException.
        return closeSdk((JSONObject) data);
    }
}
