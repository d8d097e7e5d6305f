/*
 * Generates a payment code. It first reports SDK info and syncs server time, then checks account
 * consistency (FAILED on mismatch) and the Alipay user id (UNAUTH on mismatch). After that it asks
 * OtpManager for a code using the caller's policy. If the code comes back empty, it reinitialises
 * the OTP seed once and retries, unless compensation is disabled or device info failed to match.
 * Every result is a Bundle with resultCode and a nested "barcode" Bundle.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.barcode.generate.model.ChannelPolicy;
import com.alipay.android.phone.inside.barcode.util.OtpSeedUpdate;
import com.alipay.android.phone.inside.barcode.util.ServerTimeSyncUtil;
import com.alipay.android.phone.inside.barcode.util.UserIdUtil;
import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

import org.json.JSONObject;

/**
 * 生成付款码
 */
public class GenCodeService extends AbstractInsideService {

    @Override
    public Object startForResult(Object params) throws Exception {
        // The request must be a JSONObject. checkAccountUniformity adds a reLogin key to this same
        // object before the user-id check reads it.
        JSONObject genCodeInfo = (JSONObject) params;
        return generateCode(genCodeInfo);
    }

    /**
     * 获取付款码串
     *
     * @param params
     * @return resultCode 及 barcode 结果
     */
    private static Bundle generateCode(JSONObject params) throws Exception {

        // 上报付款APP SDK信息
        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "BarcodeReportSDKInfo");
        // The report service's result is not used, and it does not affect code generation.
        ServiceExecutor.startService("com.alipay.android.phone.inside.PHONE_CASHIER_REPORT", null);

        // 同步服务器时间
        ServerTimeSyncUtil.syncServerTime("Gencode");

        // 结果信息
        final String resultSuccess = "SUCCESS";
        // The outcomes are SUCCESS, FAILED and UNAUTH. Exceptions from the checks or the retry are
        // caught, but those from the report and time-sync steps propagate.
        final String resultFailed = "FAILED";
        final String resultUnAuth = "UNAUTH";

        Bundle bundle = null;
        // 检查账户一致性
        if (!checkAccountUniformity(params)) {
            // 账户不一致
            bundle = buildResultBundle(resultFailed, new Bundle());
        } else {
            // 验证Alipay userId
            if (!UserIdUtil.matchAlipayUserId(params)) {
                bundle = buildResultBundle(resultUnAuth, new Bundle());
            } else {
                // 获取取码策略
                String policy = params.optString("policy", "");
                // An empty policy is only logged as noChannel. The raw empty string is still what
                // reaches generatePayCode.
                LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "ChannelPolicy|" + (TextUtils.isEmpty(policy) ? ChannelPolicy.NO_CHANNEL.getValue() : policy));

                // Starts empty so that getString("payCode") returns null when generation throws,
                // which sends the flow to the compensation path.
                Bundle generateCodeRet = new Bundle();
                boolean precheckFailed = false;
                boolean matchInfoFailed = false;
                boolean sgGenerateFailed = false;
                boolean openCheckFailed = false;

                // 生成付款码串
                try {
                    // Each failure type sets exactly one flag. The catch-all Exception comes last
                    // so the specific OtpManager exceptions are matched first.
                    generateCodeRet = OtpManager.getInstance().generatePayCode(policy);
                } catch (OtpManager.PrecheckParamsException e) {
                    precheckFailed = true;
                } catch (OtpManager.PrecheckUniformityException e) {
                    matchInfoFailed = true;
                } catch (OtpManager.SGGenerateException e) {
                    sgGenerateFailed = true;
                } catch (Exception e) {
                    openCheckFailed = true;
                    LoggerFactory.getExceptionLogger().addException("gencode", "GenerateBarcodeCommonEx", e);
                }

                // These flags only drive logging here. The outcome below depends on whether
                // payCode is empty.
                if (precheckFailed || sgGenerateFailed) {
                    // 预检输入参数异常 或者 出码异常
                    LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "GencodeUnAuth");
                } else if (matchInfoFailed) {
                    LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "MatchDeviceInfoFailed");
                }

                bundle = new Bundle();
                // For example, a PrecheckParamsException leaves generateCodeRet empty, so
                // compensation runs just as it would for an empty code returned normally.
                if (TextUtils.isEmpty(generateCodeRet.getString("payCode"))) {
                    // 生成付款码为空，进行补偿，重新初始化种子
                    LoggerFactory.getBehaviorLogger().createBehavior("otp", BehaviorType.EVENT, "GenerateCodeFailed").addParam(precheckFailed + "," + matchInfoFailed + "," + sgGenerateFailed + "," + openCheckFailed);

                    // 未开启补偿，返回不授权
                    if (!OutsideConfig.isBarcodeOpen()) {
                        // With compensation turned off, the result is UNAUTH and the seed is not
                        // reinitialised.
                        bundle = buildResultBundle(resultUnAuth, generateCodeRet);
                    } else if (matchInfoFailed) {
                        // 不一致，则重新登录，不进行补偿操作
                        bundle = buildResultBundle(resultUnAuth, generateCodeRet);
                    } else {
                        // 主动重新初始化一次种子，然后重新生成付款码，返回结果
                        String initResult = new OtpSeedUpdate("Gencode").initOtpSeed();

                        // Only "SUCCESS" triggers the single retry. "UNAUTH" maps to UNAUTH, and
                        // any other init result maps to FAILED.
                        if (TextUtils.equals(initResult, "SUCCESS")) {
                            // 种子初始化成功，再次生成付款码
                            try {
                                generateCodeRet = OtpManager.getInstance().generatePayCode(policy);
                                bundle = buildResultBundle(resultSuccess, generateCodeRet);
                            } catch (Throwable e) {
                                LoggerFactory.getExceptionLogger().addException("opt", "GenerateCodeRepeatedEx", e);
                                // When the retry throws, generateCodeRet still holds the first
                                // attempt's bundle, so that is what is returned.
                                bundle = buildResultBundle(resultFailed, generateCodeRet);
                            }
                        } else if (TextUtils.equals(initResult, "UNAUTH")) {
                            // 不授权
                            bundle = buildResultBundle(resultUnAuth, generateCodeRet);
                        } else {
                            bundle = buildResultBundle(resultFailed, generateCodeRet);
                        }
                    }
                } else {
                    // 生成付款码成功
                    bundle = buildResultBundle(resultSuccess, generateCodeRet);
                }
            }
        }

        return bundle;
    }

    /**
     * 账号一致性校验
     *公共组件支付宝账户一致性接口
     * @param params
     * @return
     */
    private static boolean checkAccountUniformity(JSONObject params) {
        boolean uniformity = true;
        try {
            // Writes reLogin=true into the caller's JSON before the call.
            params.put("reLogin", true);
            final Bundle bundle = (Bundle) ServiceExecutor.startServiceForResult("COMMONBIZ_SERVICE_ACCOUNTUNIFORMITY", params);
            uniformity = bundle.getBoolean("uniformity", false);
            final boolean reLoginResult = bundle.getBoolean("reLoginResult", false);

            LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "BarcodeAccountUniformity|" + uniformity);

            // Treated as consistent if the accounts match or a re-login succeeded. For example,
            // uniformity false with reLoginResult true gives true.
            uniformity = uniformity || reLoginResult;
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().error("inside", e);
            // Any failure, including a null bundle, counts as consistent, so generation goes on.
            uniformity = true;
        }

        return uniformity;
    }

    /**
     * Wraps the outcome as resultCode plus the OTP result under "barcode", with an empty Bundle
     * when no generation ran.
     */
    private static Bundle buildResultBundle(String retCode, Bundle barcodeRet) {
        Bundle resultBundle = new Bundle();
        resultBundle.putString("resultCode", retCode);
        resultBundle.putBundle("barcode", barcodeRet);

        return resultBundle;
    }

}
