/*
 * Wraps QuerySerialNumberRequestParams as a JSON object with the single key AID, and validates
 * that the AID is neither null nor empty.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.QuerySerialNumberRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class QuerySerialNumberRequestParamsWrapper extends BaseRequestParamsWrapper<QuerySerialNumberRequestParams> {
	public QuerySerialNumberRequestParamsWrapper(QuerySerialNumberRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		JSONObject json = new JSONObject();
		// If getAID returns null, the key is removed rather than stored, so the result is {} with
		// no AID.
		json.put("AID", target.getAID());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		if (null == target || TextUtils.isEmpty(target.getAID())) {
			return false;
		}
		return true;
	}
}
