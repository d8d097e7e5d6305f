/*
 * Collects device and session details for transfer-login initialization. It calls a service
 * synchronously with the caller's url and copies the returned Bundle fields into a JSON string on
 * the result.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.transferlogin.TransferInitInfoCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferInitInfoAction implements SdkAction {

    @Override
    public String getActionName() {
        return ActionEnum.ALIPAY_TRANSFER_INIT_INFO_STATUS.getActionName();
    }

    @Override
    public OperationResult execute(JSONObject params) {
        LoggerFactory.getTraceLogger().info("TransferInitInfoAction", "transfer login  TransferInitInfoAction do actiion");
        // Stays FAILED, with no result string, only when something in the try block throws past
        // the inner catch, such as the service call or the Bundle cast.
        final OperationResult<TransferInitInfoCode> operationResult = new OperationResult<TransferInitInfoCode>(TransferInitInfoCode.FAILED, getActionName());
        Bundle bundle = new Bundle();
        // optString turns a missing url into an empty string.
        bundle.putString("url", params.optString("url"));
        try {
            // The returned object replaces the request bundle; a null return still yields SUCCESS
            // with the result "{}".
            bundle = (Bundle)ServiceExecutor.startServiceForResult("TRANSFER_INIT_SERVICE", bundle);
            JSONObject o = new JSONObject();
            if (null != bundle) {
                // Fields are copied under the same names. A null value removes its key, and a
                // JSONException drops every field after the failing one while the code still
                // becomes SUCCESS.
                try {
                    o.put("uuid", bundle.getString("uuid"));
                    o.put("ssoScene", bundle.getString("ssoScene"));
                    o.put("productId", bundle.getString("productId"));
                    o.put("productVersion", bundle.getString("productVersion"));
                    o.put("imei", bundle.getString("imei"));
                    o.put("utdid", bundle.getString("utdid"));
                    o.put("wifiNodeName", bundle.getString("wifiNodeName"));
                    o.put("wirelessMac", bundle.getString("wirelessMac"));
                    o.put("osVersion", bundle.getString("osVersion"));
                    o.put("machineType", bundle.getString("machineType"));
                    o.put("screenResolution", bundle.getString("screenResolution"));
                    o.put("cpuInfo", bundle.getString("cpuInfo"));
                    o.put("memoryInfo", bundle.getString("memoryInfo"));
                    o.put("ipOutside", bundle.getString("ipOutside"));
                    o.put("osType", bundle.getString("osType"));
                    o.put("isWiFi", bundle.getString("isWiFi"));
                    o.put("sdkVersion", bundle.getString("sdkVersion"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // SUCCESS reflects only that the call returned, not the content of the bundle.
            operationResult.setResult(o.toString());
            operationResult.setCode(TransferInitInfoCode.SUCCESS);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().infoWithError("TransferInitInfoAction", "transfer login  TransferInitInfoAction Throwable e:", e);
        }

        return operationResult;
    }
}
