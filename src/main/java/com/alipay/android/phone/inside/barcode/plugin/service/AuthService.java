/*
 * Runs payment-code entry authentication. It first syncs server time, then picks an auth provider,
 * records the time of this attempt in preferences for monitoring, and delegates to the provider.
 * In third-party mode the isThirdPartyApp flag selects the third-party or standard Alipay
 * provider. Otherwise the V2 provider is used only when both the static payAuthV2Switch and the
 * dynamic switchNewAuth config are on.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;

import com.alipay.android.phone.inside.barcode.auth.provider.AbstractAuthProvider;
import com.alipay.android.phone.inside.barcode.auth.provider.AlipayAuthProvider;
import com.alipay.android.phone.inside.barcode.auth.provider.AlipayAuthV2Provider;
import com.alipay.android.phone.inside.barcode.auth.provider.ThirdPartyAuthProvider;
import com.alipay.android.phone.inside.barcode.util.ServerTimeSyncUtil;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.storage.pref.PrefUtils;

import org.json.JSONObject;

/**
 * 付款码入场认证服务
 */
public class AuthService extends AbstractInsideService{

    @Override
    public Object startForResult(Object params) throws Exception {
        // The request must be a JSONObject; any other type fails here with a ClassCastException.
        JSONObject symbolInfo = (JSONObject) params;
        return authenticate(symbolInfo);
    }

    /**
     * 条码入场认证
     *
     * @param symbolInfo 认证参数
     * @return
     */
    private static Bundle authenticate(JSONObject symbolInfo) throws Exception {
        final Bundle result = new Bundle();

        // 同步服务器时间
        ServerTimeSyncUtil.syncServerTime("Auth");

        // 选择认证策略
        AbstractAuthProvider authProvider = null;
        // Inside third-party mode the missing isThirdPartyApp flag defaults to false, which
        // selects the standard Alipay provider.
        if (StaticConfig.isThirdPartyMode()) {
            // 是否为三方平台
            boolean isFromThirdPlatform = symbolInfo.optBoolean("isThirdPartyApp", false);
            if (isFromThirdPlatform) {
                authProvider = new ThirdPartyAuthProvider();
            } else {
                authProvider = new AlipayAuthProvider();
            }
        } else {
            // 获取静态配置开关
            boolean isSwitchOn = StaticConfig.getSwitch("payAuthV2Switch");
            // Logs the static switch on its own before it is combined with the dynamic one.
            LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "StaticPayAuthV2").param1 = String.valueOf(isSwitchOn);

            // 动态配置开关总是读取
            isSwitchOn = isSwitchNewAuthOn() && isSwitchOn;

            // isSwitchNewAuthOn is evaluated before the static flag, so the dynamic config is
            // always loaded and logged. For example, static on and dynamic off gives the V1
            // AlipayAuthProvider.
            if (isSwitchOn) {
                authProvider = new AlipayAuthV2Provider();
            } else {
                authProvider = new AlipayAuthProvider();
            }
        }

        // 记录当前认证时间
        try {
            // A stored value of -1 is treated as no earlier authentication, so the first-auth
            // behavior is logged instead of an interval.
            final long lastStartTime = PrefUtils.getLong(
                                "alipay_inside_barcode_file",
                                "last_barcode_auth_time");

            if (lastStartTime == -1) {
                // 首次出码
                LoggerFactory.getBehaviorLogger().createBehavior("barcode",BehaviorType.EVENT, "PayCodeFirstAuth");
            } else{
                long timespan = System.currentTimeMillis() - lastStartTime;
                LoggerFactory.getMonitorLogger().addMonitor("barcode","PayCodeNotFirstAuth", timespan);

                // 180000 ms is three minutes. For example, a repeat after 120000 ms logs a
                // frequent-auth error but does not stop the authentication.
                if(timespan < 180000){
                    //如果小于3分钟
                    LoggerFactory.getExceptionLogger().addError("barcode", "BarcodeAuthFrequentlyEx", "timespan:"+timespan);
                }
            }

            // The timestamp is refreshed on every call. A preference failure is only traced, and
            // authentication still proceeds.
            PrefUtils.putLong("alipay_inside_barcode_file",
                    "last_barcode_auth_time",
                    System.currentTimeMillis());
        } catch (Throwable e){
            LoggerFactory.getTraceLogger().error("inside", e);
        }

        // 入场认证
        return authProvider.authenticate(symbolInfo);
    }

    /**
     * 是否打开新认证开关
     * @return
     */
    private static boolean isSwitchNewAuthOn() {
        boolean isSwitchOn = false;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("configName", "ALIPAY_INSIDE_SWITCH_NEW_AUTH");
            bundle.putString("defaultValue", "{}");

            // The default "{}" has no switchNewAuth key, so the switch stays false. A null result,
            // a missing configValue or malformed JSON throws, is logged, and also leaves it false.
            bundle = (Bundle) ServiceExecutor.startServiceForResult("CONFIG_PLUGIN_DYNAMI_CCONFIG_LOAD", bundle);
            String switchOnStr = bundle.getString("configValue");
            JSONObject switchOnJO = new JSONObject(switchOnStr);
            isSwitchOn = switchOnJO.optBoolean("switchNewAuth", false);
        } catch (Throwable e) {
            LoggerFactory.getExceptionLogger().addException("barcode", "GetSwitchNewAuthEx", e);
        }
        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "ConfigPayAuthV2").param1 = String.valueOf(isSwitchOn);
        return isSwitchOn;
    }
}
