/*
 * Builds the JSON for setting a PIN from AID and SerialNumber only, and requires both to be
 * non-empty. The body has the same shape as the modify-PIN request; only the params type differs.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.SetPINRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPINRequestParamsWrapper extends BaseRequestParamsWrapper<SetPINRequestParams> {
	public SetPINRequestParamsWrapper(SetPINRequestParams target) {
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
		return json;
	}

	@Override
	public boolean isParamsValid() {
		// A null target is caught before either getter runs, because || evaluates left to right.
		if (null == target || TextUtils.isEmpty(target.getAID()) || TextUtils.isEmpty(target.getSerialNumber())) {
			return false;
		}
		return true;
	}
}
