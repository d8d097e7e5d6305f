/*
 * Fetches transfer-login information by starting an asynchronous service and blocking the calling
 * thread until its callback answers or five minutes pass. execute builds a Bundle from the
 * optional url parameter, registers a callback, then waits on a private lock. The callback fills
 * the shared OperationResult and calls signalWaiter, which sets a done flag and wakes the waiter.
 * The result starts as FAILED and becomes SUCCESS only when the service reports the code
 * "success".
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Build;
import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.transferlogin.TransferLoginInfoCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferInfoAction implements SdkAction {
    @Override
    public String getActionName() {
        return ActionEnum.ALIPAY_TRANSFER_LOGIN_INFO.getActionName();
    }

    @Override
    public OperationResult execute(JSONObject params) {
        LoggerFactory.getTraceLogger().info("TransferInfoAction", "transfer login  TransferInfoAction do actiion");
        // Created per call, so concurrent executions never wake each other.
        final Object lock = new Object();
        // Set by the callback before it signals, so a signal that arrives early is not lost.
        final boolean[] done = new boolean[1];
        // Shared with the callback; if the callback never runs, or reports an exception, the
        // caller gets FAILED with no result string.
        final OperationResult<TransferLoginInfoCode> operationResult = new OperationResult<TransferLoginInfoCode>(TransferLoginInfoCode.FAILED, getActionName());
        Bundle bundle = new Bundle();
        if (null != params) {
            // optString yields an empty string when url is absent, so the bundle carries a url key
            // whenever params is non-null.
            String url = params.optString("url");
            bundle.putString("url", url);
        }
        try {
            ServiceExecutor.startService("TRANSFER_LOGIN_INFO_SERVICE", bundle, new IInsideServiceCallback() {
                @Override
                public void onComplted(Object obj) {
                    handleResult((Bundle) obj);
                }

                @Override
                public void onException(Throwable throwable) {
                    // A service failure only wakes the waiter; the code stays FAILED and no result
                    // is set.
                    signalWaiter(lock, done);
                }

                public void handleResult(Bundle bundle) {
                    LoggerFactory.getTraceLogger().info("TransferInfoAction", "transfer login  TransferInfoAction complete");
                    JSONObject o = new JSONObject();
                    // Keys the service did not supply are left out, because org.json's put removes
                    // the mapping when the value is null. The service's phoneNo is renamed
                    // phoneNumber, while brandType comes from the device and sdkVersion is a fixed
                    // value.
                    if (null != bundle) {
                        try {
                            o.put("code", bundle.getString("code"));
                            o.put("uuid", bundle.getString("uuid"));
                            o.put("phoneToken", bundle.getString("phoneToken"));
                            o.put("productId", bundle.getString("productId"));
                            o.put("machineType", bundle.getString("machineType"));
                            o.put("ipOutside", bundle.getString("ipOutside"));
                            o.put("ssoScene", bundle.getString("ssoScene"));
                            o.put("userLabel", bundle.getString("userLabel"));
                            o.put("phoneNumber", bundle.getString("phoneNo"));
                            o.put("brandType", Build.BRAND);
                            o.put("sdkVersion", "2.0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The JSON code field first holds the service's raw code. On "success" it is
                    // overwritten with "1000", so a bundle code of "success" gives
                    // {"code":"1000",...} with SUCCESS. Any other value keeps FAILED with the raw
                    // code, and a null bundle gives FAILED with an empty object.
                    if (null != bundle && "success".equals(bundle.getString("code"))) {
                        LoggerFactory.getTraceLogger().info("TransferInfoAction", "transfer login  TransferInfoAction complete success " + bundle.toString());
                        operationResult.setCode(TransferLoginInfoCode.SUCCESS);
                        try {
                            o.put("code", "1000");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LoggerFactory.getTraceLogger().info("TransferInfoAction", "transfer login  TransferInfoAction failed");
                    }
                    // The result is set before signalling so the woken caller sees it.
                    operationResult.setResult(o.toString());
                    signalWaiter(lock, done);
                }
            });
            try {
                //等待回调
                synchronized (lock) {
                    try {
                        // Waits up to 300000 ms (5 minutes). If the callback fires before this
                        // wait begins, the wait is skipped. A spurious wakeup also returns early
                        // with whatever result exists then.
                        if (!done[0]) {
                            lock.wait(300000);
                        }
                    } catch (Throwable e) {
                        LoggerFactory.getTraceLogger().infoWithError("TransferInfoAction", "transfer login  TransferInfoAction wait error:", e);
                    }
                }
            } catch (Exception e) {
                LoggerFactory.getTraceLogger().infoWithError("TransferInfoAction", "transfer login  TransferInfoAction wait Throwable e:", e);
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().infoWithError("TransferInfoAction", "transfer login  TransferInfoAction Throwable e:", e);
        }

        return operationResult;
    }

    /**
     * Must hold the same monitor as the waiter, or notifyAll throws IllegalMonitorStateException.
     * done[0] is set under that monitor before the notify.
     */
    private void signalWaiter(Object lock, boolean[] done) {
        synchronized (lock) {
            done[0] = true;
            LoggerFactory.getTraceLogger().info("TransferInfoAction", "transfer login notify");
            lock.notifyAll();
        }
    }
}
