/*
 * Runs authentication through the phone cashier service and blocks the calling thread until the
 * asynchronous callback answers. authenticate reads the authBizData string and reconciles the
 * account through the inherited helper. runCashierAuth then sends that string plus the extend
 * params to the cashier. The callback fills a shared result Bundle with code SUCCESS or FAILED,
 * and on success also a JSON-wrapped result and an OTP seed update taken from memo. A lock and a
 * one-element done flag hand control back to the waiting thread, and the cashier-running flag
 * stays set for the whole call.
 */
package com.alipay.android.phone.inside.barcode.auth.provider;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.util.OtpSeedUpdate;
import com.alipay.android.phone.inside.commonbiz.ids.RunningConfig;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 支付宝内部认证实现
 * 
 *
 */
public class AlipayAuthProvider extends AbstractAuthProvider {
    /**
     * Monitor shared by the callback and the waiting thread; it is one per instance, while each
     * runCashierAuth call gets its own done flag.
     */
    final Object lock = new Object();
    
    /* (non-Javadoc)
     * @see com.alipay.android.phone.inside.barcode.auth.provider.AbstractAuthProvider#authenticate(org.json.JSONObject)
     */
    @Override
    public final Bundle authenticate(JSONObject authData) throws Exception {
        // optString gives an empty string when the key is absent, so the cashier is still started
        // in that case.
        String authInfo = authData.optString("authBizData");
        
        //账户一致性
        dealUniformity(authData);
        
        //唤起收银台
        return runCashierAuth(authInfo);
    }
    
    /**
     * 获取拓展参数
     */
    private static String getExtendParams() {
        
            Bundle extend = new Bundle();
            extend.putString("bizType", "innerQrCodeAuth");// 调用方标志，取值示例：innerQrCodeAuth
        String result;
            try {
            result = (String) ServiceExecutor.startServiceForResult("com.alipay.android.phone.inside.EXTEND_PARAMS", extend);
        } catch (Exception e) {
            // On failure this falls back to an empty string, so the request always carries a
            // non-null extend_params value.
            result = "";
            LoggerFactory.getTraceLogger().print("inside", e);
            }

        return result;
    }
    
    /**
     * 启动支付宝收银台
     * @param authInfo
     * @return
     */
    private Bundle runCashierAuth(String authInfo) {
        LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthStart");
        Bundle params = new Bundle();
        final Bundle result = new Bundle();
        // A one-element array lets the anonymous callback set a flag that the outer method reads;
        // every read and write happens under lock.
        final boolean[] done = new boolean[1];
        params.putString("auth_info", authInfo);
        params.putString("extend_params", getExtendParams());
        // Cleared again only after the wait below has ended.
        RunningConfig.setCashierRunning(true);
        ServiceExecutor.startService("com.alipay.android.phone.inside.PHONE_CASHIER_PAY", params, new IInsideServiceCallback() {

            @Override
            public void onComplted(Object data) {
                Bundle bundleResult = (Bundle) data;
        		LoggerFactory.getTraceLogger().info("inside", "cashier auth result:" + (bundleResult == null ? "" : bundleResult.getString("resultStatus")));
        		try {
                    // A null data object throws here; the catch turns that into code FAILED, and
                    // the finally block still releases the waiter.
                    String resultStatus = bundleResult.getString("resultStatus");
                    LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthEnd").resultCode = resultStatus;
                    // Only status 9000 counts as success; any other status, including a missing
                    // one, goes to FAILED.
                    if (TextUtils.equals("9000", resultStatus)) {
                        String resultMemo = bundleResult.getString("memo");
                        String resultString = bundleResult.getString("result");
        		        result.putString("result", wrapResult(resultString));
                        // Runs after result is stored; if it throws, the result string stays but
                        // the catch sets code to FAILED.
                        new OtpSeedUpdate("Auth").applyOtpSeedPayload(resultMemo);
        		        result.putString("code", "SUCCESS");
        		    } else {
                        LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthFailed").addParam("result:" + bundleResult.toString());
        		        result.putString("code", "FAILED");
        		    }
        		} catch (Throwable e) {
        		    result.putString("code", "FAILED");
        		    LoggerFactory.getExceptionLogger().logException("auth", "CashierAuthCompltedEx", e);
            } finally {
                // done is set inside the lock, so a waiter that has not reached wait yet sees true
                // in its loop check and never sleeps.
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }

            @Override
            public void onException(Throwable ex) {
                result.putString("code", "FAILED");
                LoggerFactory.getExceptionLogger().logException("auth", "CashierAuthEndEx", ex);
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });
        
        // 等待回调结果
        synchronized (lock) {
            try {
                // Looping guards against spurious wakeups and against the callback finishing
                // before this thread takes the lock.
                while (!done[0]) {
                    lock.wait();
                }
            } catch (Throwable e) {
                // An interruption ends the wait early; the method then returns result as filled so
                // far, which may lack a code key.
                LoggerFactory.getExceptionLogger().logException("auth", "CashierAuthWaitEx", e);
            }
        }
        
        RunningConfig.setCashierRunning(false);
        LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthEnd");
        return result;
    }
    
    /**
     * 把result包装成JSON
     * @param result
     * @return
     * @throws Exception
     */
    protected static String wrapResult(String result) throws Exception {
        // For example, "abc" becomes {"result":"abc"}; a null result removes the key and gives {}.
        JSONObject resultObject = new JSONObject();
        
        resultObject.put("result", result);
        return resultObject.toString();
    }
}
