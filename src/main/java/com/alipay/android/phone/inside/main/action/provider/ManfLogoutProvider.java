/*
 * Handles a logout request: it may validate open-auth credentials, then calls the barcode plugin
 * un-auth service, and on success deletes the OTP seed. The result starts as SUCCESS and is
 * overwritten with PARAMS_ILLEGAL or FAILED along the way.
 */
package com.alipay.android.phone.inside.main.action.provider;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.code.LogoutCode;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import org.json.JSONObject;

public class ManfLogoutProvider {
    
    public OperationResult<LogoutCode> startAction(String actionId, JSONObject iInput) {
        LoggerFactory.getTraceLogger().info("inside", "ManfLogoutProvider::startAction");
        OperationResult<LogoutCode> result = new OperationResult<>(LogoutCode.SUCCESS, actionId);
        try {
            // alipayUserId and authToken are required only when isOpenAuthLogin is true; if either
            // is empty, the method returns PARAMS_ILLEGAL without calling the service.
            if (iInput.optBoolean("isOpenAuthLogin", false)) {
                String userId = iInput.optString("alipayUserId");
                String authToken = iInput.optString("authToken");
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(authToken)) {
                    result.setCode(LogoutCode.PARAMS_ILLEGAL);
                    return result;
                }
            }
            // The whole input JSON goes to the plugin. A null Bundle would throw
            // NullPointerException on the next line, and the catch below turns that into FAILED.
            Bundle unAuthResult = (Bundle) ServiceExecutor.startServiceForResult("BARCODE_PLUGIN_UN_AUTH", iInput);
            String resultCode = unAuthResult.getString("resultCode");
            if (TextUtils.equals(resultCode, "SUCCESS")) {
                // The seed-deletion outcome is only logged, so the result stays SUCCESS even when
                // deleteSeed returns false.
                boolean ret = new OtpSeedOpProvider().deleteSeed();
                LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "UnAuthDeleteSeed").setParam1(String.valueOf(ret));
                result.setCode(LogoutCode.SUCCESS);
            } else if (TextUtils.equals(resultCode, "FAILED")) {
                result.setCode(LogoutCode.FAILED);
            } else {
                result.setCode(LogoutCode.FAILED);
            }
        } catch (Exception e) {
            LoggerFactory.getExceptionLogger().logException("barcode", "UnAuthEx", e);
            result.setCode(LogoutCode.FAILED);
        }
        return result;
    }
}
