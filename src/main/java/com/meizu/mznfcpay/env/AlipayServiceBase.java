/*
 * Base for wrappers around the Alipay inside SDK. The constructor obtains the SDK singleton and
 * sets the minimum supported Alipay version. Subclasses run SDK operations either with the context
 * they were given (startAction) or with its application context (startActionAppContext). A
 * RunInMainThreadException from the SDK is rethrown unchecked, so construction fails outright.
 */
package com.meizu.mznfcpay.env;

import android.content.Context;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.service.InsideOperationService;

/**
 * Alipay Service base class.
 */
public class AlipayServiceBase {

    private Context context;

    private InsideOperationService operationService;

    protected AlipayServiceBase(Context context) {
        try {
            this.context = context;
            operationService = InsideOperationService.getInstance();

            // minimum supported Alipay version
            operationService.updateAlipaySupportMinVersion(110);
        } catch (InsideOperationService.RunInMainThreadException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call derives the application context from the stored one, so the stored context must be
     * non-null.
     */
    protected Context getAppContext() {
        return context.getApplicationContext();
    }

    /**
     * Preload the inside SDK service.
     */
    public void preloadService() {
        // Preloads the SDK service using the application context; the two flags are passed to the
        // SDK as they are.
        operationService.preLoadService(context.getApplicationContext(), true, false);
    }

    protected <T extends ResultCode> OperationResult<T> startActionAppContext(BaseModel<T> operation) {
        return operationService.startAction(context.getApplicationContext(), operation);
    }

    protected <T extends ResultCode> OperationResult<T> startAction(BaseModel<T> operation) {
        return operationService.startAction(context, operation);
    }

}
