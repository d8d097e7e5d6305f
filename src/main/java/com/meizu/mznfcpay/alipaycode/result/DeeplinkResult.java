package com.meizu.mznfcpay.alipaycode.result;

import com.meizu.mznfcpay.alipaycode.model.AlibusDeeplinkModel;

/**
 * Holds a deeplink model that does not come from an OperationResult. Because the constructor
 * rejects null, every instance reports success with an empty message and is never cancelled or
 * auth-invalid.
 */
public class DeeplinkResult implements Outcome {

    private AlibusDeeplinkModel deeplinkModel;

    public DeeplinkResult(AlibusDeeplinkModel model) {
        this.deeplinkModel = model;
        // The check runs after assignment, but the throw still stops construction, so getDeeplink
        // never sees a null model.
        if (deeplinkModel == null) {
            throw new IllegalArgumentException("model is null");
        }
    }

    public String getDeeplink() {
        return deeplinkModel.deeplink;
    }

    public AlibusDeeplinkModel getModel() {
        return deeplinkModel;
    }

    @Override
    public boolean isSuccess() {
        // Always true for a constructed instance, given the constructor check.
        return deeplinkModel != null;
    }

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isAuthInvalid() {
        return false;
    }
}
