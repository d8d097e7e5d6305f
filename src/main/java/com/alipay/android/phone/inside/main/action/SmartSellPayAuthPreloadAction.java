/*
 * Runs the pay-auth preload action by passing the caller's JSON parameters straight to a preload
 * service and reporting only whether that call threw.
 */
package com.alipay.android.phone.inside.main.action;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.smartsell.PayAuthPreloadCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class SmartSellPayAuthPreloadAction implements SdkAction {

    @Override
    public String getActionName() {
        return ActionEnum.SMART_SELL_PAY_AUTH_PRELOAD.getActionName();
    }

    @Override
    public OperationResult<PayAuthPreloadCode> execute(JSONObject params) {
        OperationResult<PayAuthPreloadCode> operationResult = new OperationResult<PayAuthPreloadCode>(PayAuthPreloadCode.SUCCESS, getActionName());
        try {
            // The service's return value is discarded; only the absence of an exception decides
            // SUCCESS.
            ServiceExecutor.startServiceForResult("ONCE_AUTH_PLUGIN_PRELOAD_SERVICE", params);
            operationResult.setCode(PayAuthPreloadCode.SUCCESS);
        } catch (Throwable e) {
            operationResult.setCode(PayAuthPreloadCode.FAILED);
            LoggerFactory.getExceptionLogger().logException("main", "OnceAuthStartEx", e);
        }
        return operationResult;
    }
}
