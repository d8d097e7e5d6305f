/*
 * Turns the asynchronous TRANSFER_SSOTOKEN_CREAT_SERVICE into a blocking call. execute copies four
 * request fields into a Bundle and starts the service with a callback. It then waits on a private
 * lock object until that callback calls notifyWaiter or five minutes pass. The callback and the
 * waiting thread share that lock, a one-element done flag and the OperationResult; the callback
 * fills in the result before notifying, so what it has set is what execute returns. The result
 * starts as FAILED and becomes SUCCESS only when the service reports code 1000.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.transferlogin.SsoTokenCreatCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class TransferSsoTokenCreatAction implements SdkAction {

    /**
     * Sets the shared flag and wakes the waiter under the same monitor execute waits on; calling
     * notifyAll without holding that monitor would throw IllegalMonitorStateException.
     */
    private void notifyWaiter(Object object, boolean[] done) {
        synchronized (object) {
            done[0] = true;
            LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login notify");
            object.notifyAll();
        }
    }

    @Override
    public OperationResult execute(JSONObject params) {
        LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login  TransferSsoTokenCreatAction do actiion");
        // A fresh monitor per call, shared only with this call's callback, so concurrent
        // executions never wake each other.
        final Object object = new Object();
        // Set by the callback before it notifies, so a notify that comes before the wait is not lost.
        final boolean[] done = new boolean[1];
        // Defaults to FAILED, so a timeout or a service exception returns FAILED with no result
        // string.
        final OperationResult operationResult = new OperationResult(SsoTokenCreatCode.FAILED, getActionName());
        Bundle bundle = new Bundle();
        // optString returns an empty string for a missing key, so all four keys always reach the
        // service.
        bundle.putString("url", params.optString("url"));
        bundle.putString("type", params.optString("type"));
        bundle.putString("phoneToken", params.optString("phoneToken"));
        bundle.putString("ext", params.optString("ext"));
        try {
            // The callback may fire on another thread before or after the wait below starts; the
            // done flag covers the case where it fires first.
            ServiceExecutor.startService("TRANSFER_SSOTOKEN_CREAT_SERVICE", bundle, new IInsideServiceCallback() {
                @Override
                public void onException(Throwable throwable) {
                    // An exception only wakes the waiter; the result keeps FAILED and gets no
                    // result string.
                    TransferSsoTokenCreatAction.this.notifyWaiter(object, done);
                }

                @Override
                public void onComplted(Object result) {
                    // handleResult ends by notifying, so the waiter is woken on every normal
                    // completion.
                    handleResult((Bundle) result);
                }

                private void handleResult(Bundle bundle) {
                    LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login  TransferSsoTokenCreatAction complete");
                    try {
                        JSONObject resultJson = new JSONObject();
                        // Success means code 1000 exactly; a null bundle or any other code takes
                        // the failure branch, which still sets a result string while the code
                        // stays FAILED.
                        if (bundle == null || 1000 != bundle.getInt("code")) {
                            // The failure result echoes the service's code and message plus the
                            // device and environment fields it returned; getString gives null for
                            // an absent key, and JSONObject.put with a null value removes the key,
                            // so absent fields are simply left out.
                            if (bundle != null) {
                                resultJson.put("code", bundle.getInt("code") + "");
                                resultJson.put("msg", bundle.getString("msg"));
                                resultJson.put("ssoScene", bundle.getString("ssoScene"));
                                resultJson.put("phoneToken", bundle.getString("phoneToken"));
                                resultJson.put("productId", bundle.getString("productId"));
                                resultJson.put("productVersion", bundle.getString("productVersion"));
                                resultJson.put("imei", bundle.getString("imei"));
                                resultJson.put("utdid", bundle.getString("utdid"));
                                resultJson.put("wifiNodeName", bundle.getString("wifiNodeName"));
                                resultJson.put("wirelessMac", bundle.getString("wirelessMac"));
                                resultJson.put("osVersion", bundle.getString("osVersion"));
                                resultJson.put("machineType", bundle.getString("machineType"));
                                resultJson.put("screenResolution", bundle.getString("screenResolution"));
                                resultJson.put("cpuInfo", bundle.getString("cpuInfo"));
                                resultJson.put("memoryInfo", bundle.getString("memoryInfo"));
                                resultJson.put("ipOutside", bundle.getString("ipOutside"));
                                resultJson.put("osType", bundle.getString("osType"));
                                resultJson.put("isWiFi", bundle.getString("isWiFi"));
                                resultJson.put("diskUsage", bundle.getString("diskUsage"));
                                resultJson.put("batteryLevel", bundle.getString("batteryLevel"));
                                resultJson.put("cpuCore", bundle.getString("cpuCore"));
                                resultJson.put("cpuType", bundle.getString("cpuType"));
                                resultJson.put("cpuBit", bundle.getString("cpuBit"));
                                resultJson.put("systemBootupTime", bundle.getString("systemBootupTime"));
                                resultJson.put("diskSize", bundle.getString("diskSize"));
                                resultJson.put("memorySize", bundle.getString("memorySize"));
                                resultJson.put("carrierType", bundle.getString("carrierType"));
                                resultJson.put("netType", bundle.getString("netType"));
                                resultJson.put("cpPkg", bundle.getString("cpPkg"));
                                resultJson.put("deviceFeatureForAIDL", bundle.getString("deviceFeatureForAIDL"));
                            } else {
                                // With no bundle at all, a fixed local code and message stand in
                                // for the service data.
                                resultJson.put("code", "800001");
                                resultJson.put("msg", "\u6570\u636e\u8fd4\u56de\u4e3anull");
                            }
                            LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login  TransferSsoTokenCreatAction failed");
                        } else {
                            LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login  TransferSsoTokenCreatAction complete success " + bundle.toString());
                            operationResult.setCode(SsoTokenCreatCode.SUCCESS);
                            // The code is stored as a string, e.g. 1000 becomes "1000";
                            // tokenInvalidTime is read as a long and is 0 if absent.
                            resultJson.put("code", bundle.getInt("code") + "");
                            resultJson.put("schemeParams", bundle.getString("schemeParams"));
                            resultJson.put("tokenInvalidTime", bundle.getLong("tokenInvalidTime"));
                            resultJson.put("isWifi", bundle.getString("isWifi"));
                        }
                        // Set before the notify, so the waiting thread sees it once it reacquires
                        // the lock.
                        operationResult.setResult(resultJson.toString());
                    } catch (Exception e) {
                        LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login  TransferSsoTokenCreatAction error:", e);
                    }
                    // Runs after the try/catch, so the waiter is woken even when building the JSON
                    // throws.
                    TransferSsoTokenCreatAction.this.notifyWaiter(object, done);
                }
            });
            try {
                // Block until the callback notifies, at most five minutes.
                synchronized (object) {
                    try {
                        // If the callback has already fired, the wait is skipped; otherwise the
                        // call waits at most 300000 ms, five minutes, before returning FAILED.
                        if (!done[0]) {
                            // Waiting releases the monitor, which lets the callback enter
                            // notifyWaiter; the monitor is reacquired before wait returns.
                            object.wait(300000);
                        }
                    } catch (Throwable e) {
                        // An interrupt ends the wait early; execute then returns whatever the
                        // callback has set so far, usually the FAILED default.
                        LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login  TransferSsoTokenCreatAction wait error");
                    }
                }
            } catch (Exception e) {
                LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login  TransferSsoTokenCreatAction wait Throwable e:", e);
            }
        } catch (Throwable e) {
            // Catches a failure from startService itself, in which case the FAILED default is
            // returned.
            LoggerFactory.getTraceLogger().warn("TransferSsoTokenCreatAction", "transfer login  TransferSsoTokenCreatAction Throwable e:", e);
        }
        return operationResult;
    }

    @Override
    public String getActionName() {
        return ActionEnum.ALIPAY_TRANSFER_SSOTOKEN_CREAT.getActionName();
    }
}
