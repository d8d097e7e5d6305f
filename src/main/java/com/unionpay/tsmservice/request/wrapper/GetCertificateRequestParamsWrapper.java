/*
 * Builds the JSON body for a certificate lookup from the target's AID and CertCN, and validates
 * that both are non-empty.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.GetCertificateRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCertificateRequestParamsWrapper extends BaseRequestParamsWrapper<GetCertificateRequestParams> {
	public GetCertificateRequestParamsWrapper(GetCertificateRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		JSONObject json = new JSONObject();
		json.put("AID", target.getAID());
		json.put("CertCN", target.getCertCN());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		// TextUtils.isEmpty treats null and "" alike, so a missing or blank value makes the
		// request invalid. A null target short-circuits before any getter is called.
		if (null == target || TextUtils.isEmpty(target.getAID()) || TextUtils.isEmpty(target.getCertCN())) {
			return false;
		}
		return true;
	}
}
