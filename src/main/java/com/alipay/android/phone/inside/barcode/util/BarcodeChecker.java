/*
 * Builds the JSON check parameters and the preference key names for OTP data. Every value comes
 * from the shared config classes.
 */
package com.alipay.android.phone.inside.barcode.util;

import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.RunningConfig;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 条码校验工具类
 */
public class BarcodeChecker {
    /**
     * 构造校验参数（pushKey、appKey、tid）的JSON字符串
     */
    public static String buildCheckParams() {
        JSONObject jsonObject = new JSONObject();
        Map<String, String> checkParams = new HashMap<>();
        checkParams.put("pushKey", OutsideConfig.getPushKey());
        checkParams.put("appKey", OutsideConfig.getAppKey());
        checkParams.put("tid", RunningConfig.getTid(true));
        // The values pass through a HashMap first, so the key order in the resulting JSON is not
        // fixed. A put that throws is logged and skipped, and the other keys stay in place.
        for (String key : checkParams.keySet()) {
            try {
                jsonObject.put(key, checkParams.get(key));
            } catch (Throwable throwable) {
                LoggerFactory.getTraceLogger().warn("inside", throwable);
            }
        }
        return jsonObject.toString();
    }

    /**
     * 获取OTP校验参数保存Key
     */
    public static String getOtpCheckParamsKey() {
        return "otp_check_params_" + RunningConfig.getUserKey();
    }

    /**
     * 获取OTP token保存Key
     */
    public static String getOtpTokenKey() {
        // When the tid-token switch is on, the token key is tied to the client key plus tid
        // instead of the user key. Flipping this flag therefore changes which stored token is
        // looked up.
        if (StaticConfig.isTidTokenKeyEnabled()) {
            return "otp_token_" + RunningConfig.getClientKey() + "_" + RunningConfig.getTid(true);
        }
        return "otp_token_" + RunningConfig.getUserKey();
    }
}
