/*
 * Turns QueryDeviceRiskRequestParams into a JSON object with the single key PrefixAID, and accepts
 * it only when that prefix is non-empty.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.QueryDeviceRiskRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDeviceRiskRequestParamsWrapper extends BaseRequestParamsWrapper<QueryDeviceRiskRequestParams> {
	public QueryDeviceRiskRequestParamsWrapper(QueryDeviceRiskRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		JSONObject json = new JSONObject();
		// The body has the same shape as the device-info request: the getter getPrefixAid feeds
		// the key PrefixAID.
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
