/*
 * Stand-in for the Alipay "inside" SDK interface com.alipay.android.phone.inside.commonbiz.action.SdkAction (not served by
 * any registry): one named operation of the SDK, run with the caller's JSON parameters.
 */
package com.alipay.android.phone.inside.commonbiz.action;

import com.alipay.android.phone.inside.api.result.OperationResult;

import org.json.JSONObject;

public interface SdkAction {
    String getActionName();

    OperationResult execute(JSONObject params);
}
