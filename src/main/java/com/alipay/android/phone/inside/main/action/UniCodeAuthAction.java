/*
 * Runs a universal-code auth through UNICODE_PLUGIN_SERVICE_AUTH, but only after ApkVerifyTool
 * reports the Alipay wallet as installed, correctly signed and at or above a minimum version. A
 * failed wallet check is mapped to a matching UniversalAuthCode and the service is not called.
 * Otherwise the service's numeric resultCode becomes the code and its result text is returned as
 * the result.
 */
package com.alipay.android.phone.inside.main.action;

import android.os.Bundle;

import com.alipay.android.phone.inside.api.action.ActionEnum;
import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.universalcode.UniversalAuthCode;
import com.alipay.android.phone.inside.commonbiz.action.SdkAction;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.wallet.api.ApkVerifyTool;
import com.alipay.android.phone.inside.wallet.api.WalletStatusEnum;

import org.json.JSONObject;

public class UniCodeAuthAction
  implements SdkAction
{
  private static final String TAG = "UniCodeAuthAction";
  @Override
  public String getActionName()
  {
    return ActionEnum.UNI_CODE_AUTH_ACTION.getActionName();
  }

  @Override
  public OperationResult<UniversalAuthCode> execute(JSONObject params)
  {
    OperationResult result = new OperationResult(UniversalAuthCode.SUCCESS, getActionName());
    int minVersionCode = getMinVersionCode(params);
    WalletStatusEnum walletStatus = ApkVerifyTool.checkAlipayStatus(LauncherApplication.getContext(), minVersionCode);
    if (walletStatus != WalletStatusEnum.SUCCESS)
    {
      result.setCode(adaptWalletStatus(walletStatus));
    }
    else
    {
      try
      {
        Bundle bundle = (Bundle)ServiceExecutor.startServiceForResult("UNICODE_PLUGIN_SERVICE_AUTH", params);
        int resultCode = bundle.getInt("resultCode", 0);
        String resultText = bundle.getString("result");
        // A missing resultCode reads as 0; when parse returns null, the initial SUCCESS code
        // stands while the result text is still set.
        UniversalAuthCode authCode = UniversalAuthCode.parse(resultCode);
        if (authCode != null)
          result.setCode(authCode);
        result.setResult(resultText);
      }
      catch (Throwable e)
      {
        // Any throwable, including a null Bundle from the service, maps to FAILURE.
        result.setCode(UniversalAuthCode.FAILURE);
        LoggerFactory.getTraceLogger().info(TAG, e);
      }
    }
    return result;
  }

  /**
   * Maps NOT_INSTALL, SIGN_ERROR and VERSION_UNMATCH to their ALIPAY_ codes; any other status
   * leaves the code at SUCCESS.
   */
  private UniversalAuthCode adaptWalletStatus(WalletStatusEnum walletStatus)
  {
    UniversalAuthCode code = UniversalAuthCode.SUCCESS;
    switch (walletStatus)
    {
      case NOT_INSTALL:
        code = UniversalAuthCode.ALIPAY_NOT_INSTALL;
        break;
      case SIGN_ERROR:
        code = UniversalAuthCode.ALIPAY_SIGN_ERROR;
        break;
      case VERSION_UNMATCH:
        code = UniversalAuthCode.ALIPAY_VERSION_UNMATCH;
    }
    UniversalAuthCode adaptedCode = code;LoggerFactory.getTraceLogger().info(TAG, "UniCodeAuthAction::adapterWalletStatus > code:" + adaptedCode.getValue());
    return adaptedCode;
  }

  /**
   * The caller's minVersionCode wins when positive; an absent, zero or negative value falls back
   * to 121, e.g. "150" gives 150 and "-3" gives 121. The value must be a decimal integer string,
   * since parseInt throws NumberFormatException otherwise and this runs outside execute's try
   * block.
   */
  private int getMinVersionCode(JSONObject params)
  {
    final int minVersion = 121;
    String minVerStr = params.optString("minVersionCode", "0");
    int requestedVersion = Integer.parseInt(minVerStr);
    return requestedVersion <= 0 ? minVersion : requestedVersion;
  }
}
