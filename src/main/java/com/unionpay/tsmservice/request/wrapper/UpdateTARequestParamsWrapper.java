/*
 * Builds the JSON request body for an update call from UpdateTARequestParams, carrying only the
 * package name, and checks that this name is present.
 */
package com.unionpay.tsmservice.request.wrapper;

import android.text.TextUtils;

import com.unionpay.tsmservice.request.UpdateTARequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTARequestParamsWrapper extends BaseRequestParamsWrapper<UpdateTARequestParams> {

    public UpdateTARequestParamsWrapper(UpdateTARequestParams baseRequestParams) {
        super(baseRequestParams);
    }

    @Override
    public JSONObject getRequestJSONObject() throws JSONException, IllegalArgumentException {

        if (target == null)
            throw new IllegalArgumentException("target is null");

        JSONObject jsonObject = new JSONObject();

        // The JSON key differs from the getter: the value of getPackageName is sent as
        // callerPackageName.
        jsonObject.put("callerPackageName", target.getPackageName());

        return jsonObject;
    }

    @Override
    public boolean isParamsValid() {

        // Valid only when the target exists and its package name is neither null nor empty.
        return target != null && !TextUtils.isEmpty(target.getPackageName());
    }
}
