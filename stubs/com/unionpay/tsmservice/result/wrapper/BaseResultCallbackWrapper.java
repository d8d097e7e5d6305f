// Stand-in for the UnionPay TSM SDK's result callback wrapper base
// (com.unionpay.tsmservice.result.wrapper.BaseResultCallbackWrapper): a callback handed to the TSM
// service that turns the raw result bundle of one call into its result form (convertResult) and
// passes it on to the caller's callback; errors are passed on unchanged.
package com.unionpay.tsmservice.result.wrapper;

import android.os.Bundle;
import android.os.RemoteException;

import com.unionpay.tsmservice.ITsmCallback;

import org.json.JSONException;

public abstract class BaseResultCallbackWrapper extends ITsmCallback.Stub {

    /** Error code passed on when the result bundle cannot be converted. */
    public static final String ERROR_CODE_RESULT_INVALID = "-1";

    protected final int requestCode;

    protected final ITsmCallback target;

    public BaseResultCallbackWrapper(int requestCode, ITsmCallback target) {
        this.requestCode = requestCode;
        this.target = target;
    }

    public abstract Bundle convertResult(Bundle src) throws JSONException;

    @Override
    public void onResult(Bundle result) throws RemoteException {
        if (target == null) {
            return;
        }
        Bundle converted;
        try {
            converted = convertResult(result);
        } catch (JSONException e) {
            target.onError(ERROR_CODE_RESULT_INVALID, e.getMessage());
            return;
        }
        target.onResult(converted);
    }

    @Override
    public void onError(String errorCode, String errorDesc) throws RemoteException {
        if (target != null) {
            target.onError(errorCode, errorDesc);
        }
    }
}
