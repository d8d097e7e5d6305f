/*
 * Turns a SignRequestParams object into the JSON request body for a signing call, and checks that
 * every field it sends is filled in. getRequestJSONObject copies ten getter values into ten keys
 * of a new JSONObject. isParamsValid reports whether all ten are non-empty. The wrapped object is
 * the inherited target field, which the constructor sets.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.SignRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SignRequestParamsWrapper extends BaseRequestParamsWrapper<SignRequestParams> {

    public SignRequestParamsWrapper(SignRequestParams baseRequestParams) {
        super(baseRequestParams);
    }

    @Override
    public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {

        // A missing target fails here with an exception, while isParamsValid returns false for the
        // same case instead of throwing.
        if (target == null)
            throw new IllegalArgumentException("target is null");

        JSONObject jsonObject = new JSONObject();

        // Values are not checked here; isParamsValid is the method that rejects null or empty
        // fields, so callers that skip it can send blank entries.
        jsonObject.put("AID", target.getAID());
        jsonObject.put("SerialNumber", target.getSerialNumber());
        jsonObject.put("Language", target.getLanguage());
        jsonObject.put("Charset", target.getCharset());
        jsonObject.put("HashAlg", target.getHashAlg());
        jsonObject.put("CertCN", target.getCertCN());
        jsonObject.put("SignType", target.getSignType());
        jsonObject.put("SessionId", target.getSessionId());
        jsonObject.put("Random", target.getRandom());
        jsonObject.put("SignPlainText", target.getSignPlainText());

        return jsonObject;
    }

    @Override
    public boolean isParamsValid() {

        // TextUtils.isEmpty is true for both null and "", so one null or empty field makes the
        // whole result false, and the && chain stops at the first failing check.
        return target != null && !TextUtils.isEmpty(target.getAID())
                && !TextUtils.isEmpty(target.getSerialNumber())
                && !TextUtils.isEmpty(target.getLanguage())
                && !TextUtils.isEmpty(target.getCharset())
                && !TextUtils.isEmpty(target.getHashAlg())
                && !TextUtils.isEmpty(target.getCertCN())
                && !TextUtils.isEmpty(target.getSignType())
                && !TextUtils.isEmpty(target.getSessionId())
                && !TextUtils.isEmpty(target.getRandom())
                && !TextUtils.isEmpty(target.getSignPlainText());
    }
}
