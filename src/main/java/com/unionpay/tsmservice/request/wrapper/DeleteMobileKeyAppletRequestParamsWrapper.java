/*
 * Serializes DeleteMobileKeyAppletRequestParams into JSON with the keys CPLC, Ssid and Sign, and
 * checks that all three are non-empty. getRequestJSONObject rejects only a null target, so call
 * isParamsValid first if empty values must be refused.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.DeleteMobileKeyAppletRequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMobileKeyAppletRequestParamsWrapper extends BaseRequestParamsWrapper<DeleteMobileKeyAppletRequestParams> {
	public DeleteMobileKeyAppletRequestParamsWrapper(DeleteMobileKeyAppletRequestParams target) {
		super(target);
	}

	@Override
	public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {
		if (null == target) {
			throw new IllegalArgumentException("target is null");
		}
		JSONObject json = new JSONObject();
		// A null getter result leaves the key out, since JSONObject.put removes the mapping for
		// null.
		json.put("CPLC", target.getCPLC());
		json.put("Ssid", target.getSsid());
		json.put("Sign", target.getSign());
		return json;
	}

	@Override
	public boolean isParamsValid() {
		if (null == target
			|| TextUtils.isEmpty(target.getCPLC())
			|| TextUtils.isEmpty(target.getSign())
			|| TextUtils.isEmpty(target.getSsid())) {
			return false;
		}
		return true;
	}
}
