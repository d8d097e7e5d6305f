/*
 * Asks the UNICODE_PLUGIN_SERVICE_SCREEN_CAPTURE service for a capture check and turns its numeric
 * resultCode into a UniversalCaptureCode, falling back to NEED_RE_GEN.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.universalcode.UniversalCaptureCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

public class UniCodeCaptureAction
  implements SdkAction
{
  private static final String TAG = "UniCodeCaptureAction";
  @Override
  public String getActionName()
  {
    return ActionEnum.UNI_CODE_CAPTURE_ACTION.getActionName();
  }

  @Override
  public OperationResult<UniversalCaptureCode> execute(JSONObject params)
  {
    // NEED_RE_GEN stands whenever parse returns null, a missing resultCode being read as 0, and
    // after any exception, including a null Bundle from the service.
    OperationResult result = new OperationResult(UniversalCaptureCode.NEED_RE_GEN, getActionName());
    try
    {
      Bundle bundle = (Bundle)ServiceExecutor.startServiceForResult("UNICODE_PLUGIN_SERVICE_SCREEN_CAPTURE", params);
      UniversalCaptureCode captureCode = UniversalCaptureCode.parse(bundle.getInt("resultCode", 0));
      if (captureCode != null)
        result.setCode(captureCode);
    }
    catch (Exception e)
    {
      LoggerFactory.getExceptionLogger().addException(TAG, "CaptureCodeEx", e);
      result.setCode(UniversalCaptureCode.NEED_RE_GEN);
    }
    return result;
  }
}
