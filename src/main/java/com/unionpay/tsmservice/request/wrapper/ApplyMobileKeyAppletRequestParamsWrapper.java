/*
 * Turns an ApplyMobileKeyAppletRequestParams into a JSON body with the keys BankChannelData and
 * PrefixAID, and reports whether both values are present. Validation is stricter than
 * serialization: getRequestJSONObject refuses only a null target.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.ApplyMobileKeyAppletRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyMobileKeyAppletRequestParamsWrapper extends BaseRequestParamsWrapper<ApplyMobileKeyAppletRequestParams> {
	public ApplyMobileKeyAppletRequestParamsWrapper(ApplyMobileKeyAppletRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		JSONObject json = new JSONObject();
		// Android's JSONObject.put removes the key when the value is null, so a missing field
		// yields an object without that key rather than a null entry.
		json.put("BankChannelData", target.getBankChannelData());
		json.put("PrefixAID", target.getPrefixAID());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		if (null == target || TextUtils.isEmpty(target.getBankChannelData()) || TextUtils.isEmpty(target.getPrefixAID())) {
			return false;
		}
		return true;
	}
}
