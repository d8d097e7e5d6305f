/*
 * Stand-in for the Alipay "inside" SDK entry com.alipay.android.phone.inside.service.InsideOperationService
 * (not served by any registry). The real one runs each operation through the Alipay app and Alipay's
 * servers; neither exists here, so every operation ends with the code "inside_unavailable" (not success,
 * not cancel, not auth-invalid). As in the real SDK, it may not be obtained on the main thread.
 */
package com.alipay.android.phone.inside.service;

import android.content.Context;
import android.os.Looper;

import com.alipay.android.phone.inside.api.model.BaseModel;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;

public class InsideOperationService {

    /** Thrown when the service is obtained on the main thread. */
    public static class RunInMainThreadException extends Exception {
        public RunInMainThreadException(String message) {
            super(message);
        }
    }

    public static final ResultCode UNAVAILABLE = new ResultCode("inside_unavailable", "Alipay is not available on this device.");

    private static final InsideOperationService INSTANCE = new InsideOperationService();

    private int minAlipayVersion;

    private InsideOperationService() {
    }

    public static InsideOperationService getInstance() throws RunInMainThreadException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RunInMainThreadException("InsideOperationService must not be obtained on the main thread");
        }
        return INSTANCE;
    }

    public void updateAlipaySupportMinVersion(int version) {
        minAlipayVersion = version;
    }

    public void preLoadService(Context context, boolean preloadPlugins, boolean showLoading) {
    }

    @SuppressWarnings("unchecked")
    public <T extends ResultCode> OperationResult<T> startAction(Context context, BaseModel<T> model) {
        String action = model != null ? model.getClass().getSimpleName() : null;
        return new OperationResult<>((T) UNAVAILABLE, action);
    }
}
