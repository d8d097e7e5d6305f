/*
 * Wrapper for NotifyPreloadCapDataRequestParams whose JSON body is always empty; only the presence
 * of a target matters.
 */
package com.unionpay.tsmservice.request.wrapper;

import com.unionpay.tsmservice.request.NotifyPreloadCapDataRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyPreloadCapDataRequestParamsWrapper extends BaseRequestParamsWrapper<NotifyPreloadCapDataRequestParams> {
	public NotifyPreloadCapDataRequestParamsWrapper(NotifyPreloadCapDataRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		// No field of target is read, so values set on it are not included in the body.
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
