/*
 * Revokes an auth through the BARCODE_PLUGIN_UN_AUTH service and, when that service reports
 * SUCCESS, deletes the local OTP seed and logs whether the deletion worked. For open-auth logins
 * it first requires both a user id and an auth token.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.code.PayCodeUnAuthCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.main.action.provider.OtpSeedOpProvider;

import org.json.JSONObject;

public class UnAuthAction implements SdkAction
{
  @Override
  public String getActionName()
  {
    return ActionEnum.UN_AUTH.getActionName();
  }

  @Override
  public OperationResult execute(JSONObject params)
  {
    // Starts as SUCCESS, but each path below sets its own code; any exception, including a null
    // Bundle from the service, ends as FAILED.
    OperationResult result = new OperationResult(PayCodeUnAuthCode.SUCCESS, getActionName());
    try
    {
      if (params.optBoolean("isOpenAuthLogin", false))
      {
    	String alipayUserId = params.optString("alipayUserId");
    	String authToken = params.optString("authToken");
        // Checked only when isOpenAuthLogin is true; returns PARAMS_ILLEGAL without calling the
        // service.
        if ((TextUtils.isEmpty(alipayUserId)) || (TextUtils.isEmpty(authToken)))
        {
          result.setCode(PayCodeUnAuthCode.PARAMS_ILLEGAL);
          return result;
        }
      }
      Bundle bundle = (Bundle)ServiceExecutor.startServiceForResult("BARCODE_PLUGIN_UN_AUTH", params);
      String resultCode = bundle.getString("resultCode");
      if (TextUtils.equals(resultCode, "SUCCESS"))
      {
    	// Runs only after the service confirms; the deletion's boolean outcome is logged but does
    	// not change the result code.
    	boolean seedDeleted = new OtpSeedOpProvider().deleteSeed();
        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "UnAuthDeleteSeed").addParam(String.valueOf(seedDeleted));
        result.setCode(PayCodeUnAuthCode.SUCCESS);
      }
      else if (TextUtils.equals(resultCode, "FAILED"))
      {
        result.setCode(PayCodeUnAuthCode.FAILED);
      }
      else
      {
        // A missing or unrecognised resultCode is treated as FAILED.
        result.setCode(PayCodeUnAuthCode.FAILED);
      }
    }
    catch (Exception e) {
      LoggerFactory.getExceptionLogger().addException("barcode", "UnAuthEx", e);
      result.setCode(PayCodeUnAuthCode.FAILED);
    }
    return result;
  }
}
