/*
 * Builds the JSON for a PIN change from just AID and SerialNumber; no PIN value is part of this
 * object. Both fields must be non-empty for isParamsValid to pass.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.ModifyPINRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPINRequestParamsWrapper extends BaseRequestParamsWrapper<ModifyPINRequestParams> {
	public ModifyPINRequestParamsWrapper(ModifyPINRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		// JSONObject.put drops null values, so an invalid target can still yield a partial object.
		JSONObject json = new JSONObject();
		json.put("AID", target.getAID());
		json.put("SerialNumber", target.getSerialNumber());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		if (null == target || TextUtils.isEmpty(target.getAID()) || TextUtils.isEmpty(target.getSerialNumber())) {
			return false;
		}
		return true;
	}
}
