/*
 * Second-version cashier authentication that can fall back to the first version. authenticate
 * reconciles the account and calls runCashierAuthV2, which sends the auth string as signParams and
 * waits on a lock for the callback. The callback judges the response with isPaymentAuthSuccess and
 * takes the paymentCode entry from authItemConfirmResults with findPaymentAuthItem. It then sets
 * code to SUCCESS, DEGRADE (as isDegradeRequired decides) or FAILED. A DEGRADE code makes
 * authenticate rerun the whole request through AlipayAuthProvider, which reconciles the account
 * again.
 */
package com.alipay.android.phone.inside.barcode.auth.provider;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.util.OtpSeedUpdate;
import com.alipay.android.phone.inside.commonbiz.ids.RunningConfig;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝内部认证实现v2
 * 
 *
 */
public class AlipayAuthV2Provider extends AbstractAuthProvider {
    /**
     * Monitor shared by the callback and the thread waiting in runCashierAuthV2; each call has its
     * own done flag.
     */
    final Object lock = new Object();
    
    /* (non-Javadoc)
     * @see com.alipay.android.phone.inside.barcode.auth.provider.AbstractAuthProvider#authenticate(org.json.JSONObject)
     */
    @Override
    public final Bundle authenticate(JSONObject authData) throws Exception {
        String authInfo = authData.optString("authBizData");
        
        //账户一致性
        dealUniformity(authData);
        
        //唤起收银台
        Bundle result = runCashierAuthV2(authInfo);
        // DEGRADE is set only when the cashier did not succeed and its result reports success
        // false with errorCode SWITCH_TO_MOBILECASHIER. A missing code, for example after an
        // interrupted wait, compares unequal and the bundle is returned as is.
        if (TextUtils.equals(result.getString("code"), "DEGRADE")) {
            // A fresh v1 provider runs dealUniformity a second time on the same authData, which
            // already holds reLogin false.
            return new AlipayAuthProvider().authenticate(authData);
        }
        
        return result;
    }
    
    /**
     * 启动支付宝收银台
     * @param authInfo
     * @return
     */
    private Bundle runCashierAuthV2(String authInfo) {
        LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthV2Start");
        Bundle params = new Bundle();
        final Bundle result = new Bundle();
        final boolean[] done = new boolean[1];
        // Unlike v1, no extend params are attached to this request.
        params.putString("signParams", authInfo);
        
        RunningConfig.setCashierRunning(true);
        ServiceExecutor.startService("com.alipay.android.phone.inside.PHONE_CASHIER_AUTH_V2", params, new IInsideServiceCallback() {

            @Override
            public void onComplted(Object data) {
                Bundle bundleResult = (Bundle) data;
        		LoggerFactory.getTraceLogger().info("inside", "cashier auth result:" + (bundleResult == null ? "" : bundleResult.getString("errorCode")));
        		
        		try {
                    // A null data object throws here and ends in code FAILED through the catch.
                    String errorCode = bundleResult.getString("errorCode");
                    LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthV2End").resultCode = errorCode;
                    // Success needs errorCode "0" and a result JSON whose success is exactly
                    // "true"; that also means the result parsed, so the parse below does not fail
                    // on syntax.
                    if (isPaymentAuthSuccess(bundleResult)) {
                        LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthV2Success").addParam("");
                        JSONObject paymentAuthItem = findPaymentAuthItem(bundleResult.getString("result"));
                        // Stays empty when no paymentCode item exists, so the wrapped result is
                        // then {"result":""}.
                        String resultString = "";
        		        if (paymentAuthItem != null) {
                            resultString = paymentAuthItem.optString("result");
        		        }
        		        
        		        result.putString("result", wrapResult(resultString));
                        // paymentAuthItem is null when no paymentCode item exists; the seed
                        // update is then skipped.
                        if (paymentAuthItem != null) {
                            // Unlike v1, which passes memo, this passes the whole matched item as
                            // JSON text, URL-encoded in UTF-8.
                            new OtpSeedUpdate("AuthV2").applyOtpSeedPayload(URLEncoder.encode(paymentAuthItem.toString(), "UTF-8"));
                        }
        		        result.putString("code", "SUCCESS");
        		    } else {
        		        // Checked only after success failed; isDegradeRequired parses result again
        		        // and answers false on any parse error.
        		        if (isDegradeRequired(bundleResult)) {
        		            result.putString("code", "DEGRADE");
        		        } else {
                            // Logs the full bundle text so the failing response can be seen.
                            LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthV2Failed").addParam("result:" + bundleResult.toString());
        		            result.putString("code", "FAILED");
        		        }
        		    }
        		} catch (Throwable e) {
        		    result.putString("code", "FAILED");
        		    LoggerFactory.getExceptionLogger().logException("auth", "CashierAuthV2CompltedEx", e);
            } finally {
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        }

            @Override
            public void onException(Throwable ex) {
                result.putString("code", "FAILED");
                LoggerFactory.getExceptionLogger().logException("auth", "CashierAuthV2EndEx", ex);
                synchronized (lock) {
                    done[0] = true;
                    lock.notifyAll();
                }
            }
        });
        
        // 等待回调结果
        synchronized (lock) {
            try {
                // Same unbounded wait as v1; a missing notify blocks the caller
                // indefinitely.
                while (!done[0]) {
                    lock.wait();
                }
            } catch (Throwable e) {
                // An interruption ends the wait early, and the partly filled result is returned.
                LoggerFactory.getExceptionLogger().logException("auth", "CashierAuthV2WaitEx", e);
            }
        }
        
        // Cleared only after the wait, matching the set before the service call.
        RunningConfig.setCashierRunning(false);
        LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, "CashierAuthV2End");
        return result;
    }
    
    /**
     * 判断是否需要降级到收银台
     * @param result
     * @return
     */
    private static boolean isDegradeRequired(Bundle result) {
        // May be null; the JSONObject constructor then throws and the catch below yields false.
        String resultString = result.getString("result");
        try {
            JSONObject resultObj = new JSONObject(resultString);
            String success = resultObj.optString("success");
            String errorCode = resultObj.optString("errorCode");
            // Both fields must match; for example
            // {"success":"false","errorCode":"SWITCH_TO_MOBILECASHIER"} gives true, while success
            // "true" or any other code gives false.
            if (TextUtils.equals(success, "false")
                    && TextUtils.equals(errorCode, "SWITCH_TO_MOBILECASHIER")) {
                LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "PaymentAuthDegrade");
                return true;
            }
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().logException("barcode", "PaymentAuthDegradeEx", e);
        }
        
        return false;
    }
    
    /**
     * 返回支付码认证项
     * @param resultString
     * @return
     * @throws JSONException
     */
    private static JSONObject findPaymentAuthItem(String resultString) throws JSONException {
        // Expects resultString to be a JSON object; otherwise JSONException propagates to the
        // callback's catch, which sets FAILED.
        JSONObject result = new JSONObject(resultString);
        JSONArray authItems = result.optJSONArray("authItemConfirmResults");
        if (authItems != null) {
            for (int i = 0; i < authItems.length(); i++) {
                // The cast assumes every array element is an object; the first element whose
                // authType is paymentCode wins.
                JSONObject item = (JSONObject) authItems.get(i);
                if (TextUtils.equals(item.optString("authType"), "paymentCode")) {
                    return item;
                }
            }
        }
        // Null when the array is missing or no element matches.
        return null;
    }
    
    /**
     * 检查认证结果
     * @param result
     * @return
     */
    static boolean isPaymentAuthSuccess(Bundle result) {
        // Starts true, and each failing branch below sets it false.
        boolean ret = true;
        String errorCode = result.getString("errorCode");
        if (TextUtils.equals("0", errorCode)) {// 表示渲染成功
            String resultString = result.getString("result");
            if (!TextUtils.isEmpty(resultString)) {
                try {
                    JSONObject resultObj = new JSONObject(resultString);
                    String success = resultObj.optString("success");
                    // Anything other than exactly "true" fails, including a missing field, which
                    // optString turns into "". For example, errorCode "0" with {"success":"true"}
                    // gives true, while {} gives false.
                    if (!TextUtils.equals(success, "true")) { // 表示支付失败
                        String globalErrorCode = resultObj.optString("errorCode");
                        LoggerFactory.getExceptionLogger().addError("barcode", "PaymentAuthError", "globalErrorCode:" + globalErrorCode);
                        ret = false;
                    }
                    
                } catch (Throwable e) {
                    // A result that is not a JSON object counts as failure.
                    LoggerFactory.getExceptionLogger().logException("barcode", "PaymentAuthResultEx", e);
                    ret = false;
                }
    } else { 
                LoggerFactory.getExceptionLogger().addError("barcode", "PaymentAuthResultEmpty", "");
                ret = false;
}
        } else { 
            // Also reached when errorCode is absent, since null never equals "0".
            LoggerFactory.getExceptionLogger().addError("barcode", "PaymentAuthRenderError", "renderErrorCode:" + errorCode);
            ret = false;
        }
        
        // 返回验证结果
        return ret;
    }
    
    /**
     * 把result包装成JSON
     * @param result
     * @return
     * @throws Exception
     */
    protected static String wrapResult(String result) throws Exception {
        // Same wrapping as v1: "abc" becomes {"result":"abc"}.
        JSONObject resultObject = new JSONObject();
        
        resultObject.put("result", result);
        return resultObject.toString();
    }
}
