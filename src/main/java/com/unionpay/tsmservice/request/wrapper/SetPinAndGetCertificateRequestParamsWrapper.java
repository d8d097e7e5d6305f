/*
 * Maps SetPinAndGetCertificateRequestParams onto ten JSON keys and requires nine of them to be
 * non-empty. Its keys and checks match the GetCertificateRequestRequestParams wrapper field for
 * field.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.SetPinAndGetCertificateRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPinAndGetCertificateRequestParamsWrapper extends BaseRequestParamsWrapper<SetPinAndGetCertificateRequestParams> {
	public SetPinAndGetCertificateRequestParamsWrapper(SetPinAndGetCertificateRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		JSONObject json = new JSONObject();
		json.put("AID", target.getAID());
		json.put("SerialNumber", target.getSerialNumber());
		json.put("Language", target.getLanguage());
		json.put("Charset", target.getCharset());
		json.put("HashAlg", target.getHashAlg());
		json.put("CertType", target.getCertType());
		json.put("CertParam", target.getCertParam());
		json.put("SessionId", target.getSessionId());
		json.put("Random", target.getRandom());
		// SetPin is the one serialized value left out of validation. If its getter returns null,
		// the key is absent from the result.
		json.put("SetPin", target.getSetPin());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		// For example, a target with every field set except Random fails at the last test and
		// returns false.
		if (null == target
			|| TextUtils.isEmpty(target.getAID())
			|| TextUtils.isEmpty(target.getSerialNumber())
			|| TextUtils.isEmpty(target.getLanguage())
			|| TextUtils.isEmpty(target.getCharset())
			|| TextUtils.isEmpty(target.getHashAlg())
			|| TextUtils.isEmpty(target.getCertType())
			|| TextUtils.isEmpty(target.getCertParam())
			|| TextUtils.isEmpty(target.getSessionId())
			|| TextUtils.isEmpty(target.getRandom())) {
			return false;
		}
		return true;
	}
}
