/*
 * Serializes ShowDeviceIdentityRequestParams into JSON with the keys AID, SerialNumber,
 * DeviceIdentity, SessionId and Random. All five must be non-empty for isParamsValid, so a valid
 * target always yields all five keys. getRequestJSONObject on its own rejects only a null target.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.ShowDeviceIdentityRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDeviceIdentityRequestParamsWrapper extends BaseRequestParamsWrapper<ShowDeviceIdentityRequestParams> {

	public ShowDeviceIdentityRequestParamsWrapper(ShowDeviceIdentityRequestParams target) {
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
		// DeviceIdentity is copied as the raw string from the getter; no formatting happens here.
		json.put("DeviceIdentity", target.getDeviceIdentity());
		json.put("SessionId", target.getSessionId());
		json.put("Random", target.getRandom());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		if (null == target
			|| TextUtils.isEmpty(target.getAID())
			|| TextUtils.isEmpty(target.getSerialNumber())
			|| TextUtils.isEmpty(target.getDeviceIdentity())
			|| TextUtils.isEmpty(target.getSessionId())
			|| TextUtils.isEmpty(target.getRandom())) {
			return false;
		}
		return true;
	}

}
