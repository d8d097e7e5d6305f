/*
 * Returns the callback Bundle exactly as received, so this result is neither parsed nor given an
 * errorCode entry.
 */
package com.unionpay.tsmservice.result.wrapper;

import android.os.Bundle;

import com.unionpay.tsmservice.ITsmCallback;

import org.json.JSONException;

public class UpdateTAResultCallbackWrapper extends BaseResultCallbackWrapper {

    public UpdateTAResultCallbackWrapper(int requestCode, ITsmCallback target) {
        super(requestCode, target);
    }

    @Override
    public Bundle convertResult(Bundle src) throws JSONException {
        return src;
    }
}
