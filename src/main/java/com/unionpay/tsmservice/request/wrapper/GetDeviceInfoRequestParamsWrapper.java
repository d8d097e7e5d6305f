/*
 * Wraps GetDeviceInfoRequestParams as a JSON object holding the single key PrefixAID. The request
 * counts as valid only when that prefix is non-empty.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.GetDeviceInfoRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceInfoRequestParamsWrapper extends BaseRequestParamsWrapper<GetDeviceInfoRequestParams> {
	public GetDeviceInfoRequestParamsWrapper(GetDeviceInfoRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		JSONObject json = new JSONObject();
		// The getter is spelled getPrefixAid, but the JSON key is PrefixAID. The key's casing is
		// what the resulting object carries.
		json.put("PrefixAID", target.getPrefixAid());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		if (null == target || TextUtils.isEmpty(target.getPrefixAid())) {
			return false;
		}
		return true;
	}
}
