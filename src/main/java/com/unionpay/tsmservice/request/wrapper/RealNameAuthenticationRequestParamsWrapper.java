/*
 * Serializes real-name authentication parameters into camel-case JSON keys, unlike the capitalized
 * keys of the other wrappers. Validation requires only the merchant ID and the user ID; the other
 * six values are optional.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.RealNameAuthenticationRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameAuthenticationRequestParamsWrapper extends
		BaseRequestParamsWrapper<RealNameAuthenticationRequestParams> {

	public RealNameAuthenticationRequestParamsWrapper(RealNameAuthenticationRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		// Neither method checks target for null, so callers must supply one. Key names differ from
		// the getters: userName carries getUserId, and simNo and simNo2 carry the SIM phone
		// numbers.
		JSONObject json = new JSONObject();
		json.put("userName", target.getUserId());
        json.put("merchantId", target.getMerchantId());
        json.put("walletPhoneNo", target.getWalletPhoneNo());
        json.put("simNum", target.getSimNum());
        json.put("simNo", target.getSimPhoneNo());
        json.put("simNo2", target.getSimPhoneNo2());
        json.put("rootFlag", target.getRootFlag());
        json.put("sessionId", target.getSessionId());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		if (TextUtils.isEmpty(target.getMerchantId()) || TextUtils.isEmpty(target.getUserId())) {
			return false;
		}
		return true;
	}

}
