/*
 * Asks the server to invalidate a barcode identified by a user id, a havana id and a shake code.
 * The code validates the input, requires a terminal id, builds the RPC request and maps the
 * outcome to a Bundle. resultCode is one of SUCCESS, FAILED, PARAMS_ERROR or INNER_ERROR, and
 * resultValue is always "".
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.rpc.BarcodeFacadeFactory;
import com.alipay.android.phone.inside.barcode.rpc.InvalidRpcRequestPB;
import com.alipay.android.phone.inside.barcode.rpc.InvalidRpcResultPB;
import com.alipay.android.phone.inside.commonbiz.ids.RunningConfig;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import org.json.JSONObject;

/**
 * 二维码失效
 */
public class CodeInvalidService extends AbstractInsideService{

	@Override
	public Object startForResult(Object params) throws Exception {
        // A non-JSONObject request throws ClassCastException here, outside the try in
        // invalidateCode.
        JSONObject codeInfo = (JSONObject) params;
		return invalidateCode(codeInfo);
	}

    private static Bundle invalidateCode(JSONObject codeInfo) throws Exception {
        Bundle bundle = new Bundle();
        final String resultSuccess = "SUCCESS";
        final String resultFailed = "FAILED";
        final String resultInnerError = "INNER_ERROR";
        final String resultParamsError = "PARAMS_ERROR";

        try {
            String alipayUserId = codeInfo.optString("alipayUserId", "");
            String havanaId = codeInfo.optString("havanaId", "");
            String shakeCode = codeInfo.optString("shakeCode", "");
            // All three fields are required. If any is missing or empty, the values are logged and
            // PARAMS_ERROR is returned without any RPC call.
            if (TextUtils.isEmpty(alipayUserId) || TextUtils.isEmpty(havanaId) || TextUtils.isEmpty(shakeCode)) {
                LoggerFactory.getExceptionLogger().addError("barcode", "CodeInvalidParamsError", alipayUserId + "," + havanaId + "," + shakeCode);
                return buildResultBundle(resultParamsError, "");
            }

            String tid = RunningConfig.getTid(true);
            // A missing tid is reported as FAILED, not PARAMS_ERROR, because it does not come from
            // the caller's input.
            if (TextUtils.isEmpty(tid)) {
                LoggerFactory.getExceptionLogger().addError("barcode", "CodeInvalidTidEmpty", "tid:" + tid);
                return buildResultBundle(resultFailed, "");
            }

            final InvalidRpcRequestPB invalidRpcRequestPB = new InvalidRpcRequestPB();
            invalidRpcRequestPB.tid = tid;
            invalidRpcRequestPB.userId = alipayUserId;
            invalidRpcRequestPB.havanaId = havanaId;
            invalidRpcRequestPB.productId = StaticConfig.getProductId();
            invalidRpcRequestPB.productVersion = StaticConfig.getProductVersion();
            invalidRpcRequestPB.shakeCode = shakeCode;
            invalidRpcRequestPB.codeType = "bar_code";

            // 调用二维码失效服务
            InvalidRpcResultPB invalidRpcResultPB = BarcodeFacadeFactory.getBarcodePayRpcFacade().codeInvalid(invalidRpcRequestPB);
            // The server's resultCode and resultMsg are only logged. The caller sees a plain
            // FAILED with no detail.
            if (invalidRpcResultPB.success) {
                // 成功
                bundle = buildResultBundle(resultSuccess, "");
            } else {
                // 失败
                LoggerFactory.getExceptionLogger().addError("barcode", "CodeInvalidFailed",
                        invalidRpcResultPB.resultCode + ", " + invalidRpcResultPB.resultMsg);
                bundle = buildResultBundle(resultFailed, "");
            }
        } catch (Throwable e) {
            // Covers any throw from the RPC call, including a null result, and reports it as
            // INNER_ERROR.
            LoggerFactory.getExceptionLogger().addException("barcode", "CodeInvalidEx", e);
            bundle = buildResultBundle(resultInnerError, "");
        }

        return bundle;
    }

    /**
     * Every caller in this class passes an empty resultValue.
     */
    private static Bundle buildResultBundle(String resultCode, String resultValue) {
        Bundle bundle = new Bundle();
        bundle.putString("resultCode", resultCode);
        bundle.putString("resultValue", resultValue);
        return bundle;
    }

}
