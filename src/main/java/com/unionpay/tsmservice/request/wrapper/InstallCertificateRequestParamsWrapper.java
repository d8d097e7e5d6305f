/*
 * Serializes InstallCertificateRequestParams into JSON with the keys AID, SerialNumber, CertData,
 * SessionId and Random. All five must be non-empty for the request to count as valid. Every
 * serialized key is also validated, so a params object that passes isParamsValid yields all five
 * keys.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.InstallCertificateRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallCertificateRequestParamsWrapper extends BaseRequestParamsWrapper<InstallCertificateRequestParams> {
	public InstallCertificateRequestParamsWrapper(InstallCertificateRequestParams target) {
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
		// CertData is put as the string the getter returns, unchanged; no decoding happens here.
		json.put("CertData", target.getCertData());
		json.put("SessionId", target.getSessionId());
		json.put("Random", target.getRandom());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		if (null == target
			|| TextUtils.isEmpty(target.getAID())
			|| TextUtils.isEmpty(target.getSerialNumber())
			|| TextUtils.isEmpty(target.getCertData())
			|| TextUtils.isEmpty(target.getSessionId())
			|| TextUtils.isEmpty(target.getRandom())) {
			return false;
		}
		return true;
	}
}
