/*
 * Stand-in for the Alipay "inside" SDK entry com.alipay.android.phone.inside.service.InsideOperationService
 * (not served by any registry). The real one runs each operation through the Alipay app and Alipay's
 * servers; neither exists here. The operations the SDK's own plugins in this build serve run through them
 * (InsideServiceRouter, ServiceExecutor; their server calls go to the gateway stand-in); every other operation ends with the code "inside_unavailable" (not success,
 * not cancel, not auth-invalid), unless a test sets a partner app stand-in (setPartner) that answers it. As in the real SDK, it may not be obtained on the main thread.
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

    /** The partner app as a test sets it up: answers an operation, or null when it has no answer. */
    public interface Partner {
        OperationResult<?> answer(Context context, BaseModel<?> model);
    }

    private static volatile Partner partner;

    /** Sets the partner app stand-in (null: no partner app, every operation is unavailable). */
    public static void setPartner(Partner p) {
        partner = p;
    }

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
        Partner p = partner;
        OperationResult<?> answer = p != null ? p.answer(context, model) : null;
        if (answer != null) {
            return (OperationResult<T>) answer;
        }
        // operations served by the inside SDK's own plugins in this build (scan, share token)
        OperationResult<T> served = InsideServiceRouter.run(context, model);
        if (served != null) {
            return served;
        }
        String action = model != null ? model.getClass().getSimpleName() : null;
        return new OperationResult<>((T) UNAVAILABLE, action);
    }
}
