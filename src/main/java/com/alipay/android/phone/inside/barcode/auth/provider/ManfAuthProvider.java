/*
 * Runs an external login service and blocks the caller until that service's callback answers or 90
 * seconds pass, then reads the outcome from a shared result bundle. loginAndWait maps the login
 * JSON to service parameters and starts the service with a ManfLoginCallback that holds this
 * provider and the result bundle. It then waits on loginLock, which getLoginLock exposes so the
 * callback can use the same monitor. login counts only a "success" status as a login, and then
 * deletes the OTP seed.
 */
package com.alipay.android.phone.inside.barcode.auth.provider;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class ManfAuthProvider extends AlipayAuthProvider {
    private final Object loginLock = new Object();
    /** Set by the login callback under loginLock, so a callback that comes before the wait is not lost. */
    boolean loginDone;

    /**
     * Static accessor so the callback can synchronize and notify on the same monitor that
     * loginAndWait waits on.
     */
    public static Object getLoginLock(ManfAuthProvider provider) {
        return provider.loginLock;
    }

    private Bundle loginAndWait(JSONObject loginInfo) {
        final Bundle loginParams;
        loginParams = buildLoginParams(loginInfo);
        final Bundle loginResult = new Bundle();
        // Reset before the service starts, so a flag left over from an earlier login cannot make
        // this call skip its wait.
        loginDone = false;
        // loginResult is passed to the callback and returned afterwards, so after a timeout it may
        // still be empty.
        ServiceExecutor.startService("LOGIN_EXTERNAL_SERVICE", loginParams, new ManfLoginCallback(this, loginResult));
        // Block until the login callback notifies or 90 seconds pass
        synchronized (loginLock) {
            try {
                // A callback that fired before this point has set loginDone, so the wait is
                // skipped; otherwise it lasts at most 90000 ms.
                if (!loginDone) {
                    loginLock.wait(90000);
                }
            } catch (Throwable th) {
                // An interrupt or any other throwable is only logged, and the bundle is still
                // returned as it is.
                LoggerFactory.getExceptionLogger().addException("auth", "LoginAuthWaitEx", th);
            }
        }
        return loginResult;
    }

    private Bundle buildLoginParams(JSONObject loginInfo) {
        Bundle params = new Bundle();
        try {
            // optString turns a missing key into an empty string; a null loginInfo throws here,
            // and the catch returns the still-empty bundle.
            params.putString("openAuthToken", loginInfo.optString("authToken"));
            params.putString("openAuthUserId", loginInfo.optString("alipayUserId"));
            params.putString("openMobileNumber", loginInfo.optString("currentUserPhoneNo"));
            params.putString("openMcAccount", loginInfo.optString("mcLoginId"));
            params.putString("openMcMobileNumber", loginInfo.optString("mcLoginUserPhone"));
        } catch (Throwable th) {
            LoggerFactory.getTraceLogger().warn("insideSdk", th);
        }
        return params;
    }

    public boolean login(JSONObject loginInfo) {
        // The "" default makes a timeout or a missing status count as failure, so login returns
        // false.
        if (TextUtils.equals("success", loginAndWait(loginInfo).getString("loginStatus", ""))) {
            try {
                // The seed is deleted only after a successful login, and a failure here does not
                // change the true result.
                OtpManager.getInstance().deleteSeed();
            } catch (Throwable th) {
                LoggerFactory.getTraceLogger().warn("auth#deleteSeed", th);
            }
            return true;
        }
        return false;
    }

}
