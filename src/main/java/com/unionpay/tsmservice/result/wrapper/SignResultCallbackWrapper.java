/*
 * Turns the JSON text under "result" into a SignResult and writes it back into the Bundle it came
 * from, returning that same Bundle.
 */
package com.unionpay.tsmservice.result.wrapper;

import android.os.Bundle;
import android.text.TextUtils;

import com.unionpay.tsmservice.ITsmCallback;
import com.unionpay.tsmservice.result.SignResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SignResultCallbackWrapper extends BaseResultCallbackWrapper {

    public SignResultCallbackWrapper(int requestCode, ITsmCallback target) {
        super(requestCode, target);
    }

    @Override
    public Bundle convertResult(Bundle src) throws JSONException {
        String resultStr = src.getString("result");
        JSONObject jsonObject = TextUtils.isEmpty(resultStr) ? new JSONObject() : new JSONObject(resultStr);
        SignResult result = new SignResult();
        result.initWithJSONObject(jsonObject);
        // Any existing errorCode is overwritten with "10000", and the parcelable takes the place
        // of the string under "result".
        src.putString("errorCode", "10000");
        src.putParcelable("result", result);
        return src;
    }
}
