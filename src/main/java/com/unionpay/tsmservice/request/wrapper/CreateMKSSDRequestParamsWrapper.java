/*
 * Request wrapper for CreateMKSSD that sends no parameters: serialization always yields an empty
 * JSON object, and validation always passes.
 */
package com.unionpay.tsmservice.request.wrapper;

import com.unionpay.tsmservice.request.CreateMKSSDRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMKSSDRequestParamsWrapper extends BaseRequestParamsWrapper<CreateMKSSDRequestParams> {
	public CreateMKSSDRequestParamsWrapper(CreateMKSSDRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		// target is never read, so even a null target produces {} instead of throwing.
		return new JSONObject();
	}

	@Override
	public boolean isParamsValid() {
		return true;
	}
}
