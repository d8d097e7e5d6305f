/*
 * Wrapper for InitMobileKeyRequestParams, which carries no fields: a non-null target is valid and
 * serializes to an empty JSON object.
 */
package com.unionpay.tsmservice.request.wrapper;

import com.unionpay.tsmservice.request.InitMobileKeyRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class InitMobileKeyRequestParamsWrapper extends BaseRequestParamsWrapper<InitMobileKeyRequestParams> {
	public InitMobileKeyRequestParamsWrapper(InitMobileKeyRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		// A null target throws IllegalArgumentException here, matching the false that
		// isParamsValid returns for it.
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		return new JSONObject();
	}

	@Override
	public boolean isParamsValid() {
		if (null == target) {
			return false;
		}
		return true;
	}
}
