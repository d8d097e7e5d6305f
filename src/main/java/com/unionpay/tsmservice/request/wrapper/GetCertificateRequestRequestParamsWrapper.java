/*
 * Maps GetCertificateRequestRequestParams onto a ten-key JSON object, one key per getter, and
 * validates nine of those values as non-empty. Each key name matches its getter's name, so adding
 * a field means adding a put here and, if the field is required, a check below.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.GetCertificateRequestRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCertificateRequestRequestParamsWrapper extends BaseRequestParamsWrapper<GetCertificateRequestRequestParams> {
	public GetCertificateRequestRequestParamsWrapper(GetCertificateRequestRequestParams target) {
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
		// SetPin is written but never checked in isParamsValid, so it may be empty, or it may be
		// omitted from the object when the getter returns null.
		json.put("SetPin", target.getSetPin());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		// The || chain stops at the first empty field, and when target is null no getter runs.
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
