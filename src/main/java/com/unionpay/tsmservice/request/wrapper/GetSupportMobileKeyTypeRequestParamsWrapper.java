/*
 * Wrapper for a request with no parameters: the only requirement is a non-null target, and the
 * JSON body is always empty.
 */
package com.unionpay.tsmservice.request.wrapper;

import com.unionpay.tsmservice.request.GetSupportMobileKeyTypeRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSupportMobileKeyTypeRequestParamsWrapper extends BaseRequestParamsWrapper<GetSupportMobileKeyTypeRequestParams> {
	public GetSupportMobileKeyTypeRequestParamsWrapper(GetSupportMobileKeyTypeRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		// This null check keeps serialization consistent with isParamsValid, which rejects the
		// same case, even though no field of target is read.
		if (null == target) {
			throw  new IllegalArgumentException("target is null");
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
