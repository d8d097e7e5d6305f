/*
 * Defines what every auth provider must do: turn a JSON auth request into a result Bundle. It also
 * supplies a shared helper that asks the account-uniformity service to reconcile the account
 * before authentication, forcing reLogin off and logging, rather than throwing, any failure.
 */
package com.alipay.android.phone.inside.barcode.auth.provider;

import android.os.Bundle;

import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

/**
 * 认证类抽象类
 * 
 *
 */
public abstract class AbstractAuthProvider {
    
    /**
     * authenticate抽象方法定义
     * @param authData
     * @return
     * @throws Exception
     */
    public abstract Bundle authenticate(JSONObject authData) throws Exception;
    
    /**
     * 执行一致化
     * @param authData
     */
    protected static void dealUniformity(JSONObject authData) {
        Bundle result;
        try {
            // This changes the caller's own JSON object, so the authData that subclasses later
            // pass on still carries reLogin false.
            authData.put("reLogin", false);
            result = (Bundle) ServiceExecutor.startServiceForResult("COMMONBIZ_SERVICE_ACCOUNTUNIFORMITY", authData);
            LoggerFactory.getTraceLogger().info("inside", "AbstractAuthProvider::dealUniformity > " + result);
        } catch (Throwable e) {
            // Throwable is caught here, so a failed reconciliation never stops the authentication
            // that follows.
            LoggerFactory.getTraceLogger().print("inside", e);
        }
    }
}
