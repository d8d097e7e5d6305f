/*
 * Asks the cashier pay service to switch the payment channel and blocks the calling thread until
 * that service's callback reports back. The request is an order_info string built from the user
 * id, the channel stored under assignedChannel in the OTP preferences, and the host type. The
 * callback copies its Bundle into a shared result and raises a completion flag under a class-wide
 * lock. After the wait, a resultStatus of 10000 stores the returned result as the last code config
 * and answers SUCCESS with the config value; anything else answers FAILED.
 */
package com.alipay.android.phone.inside.barcode.plugin.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.barcode.generate.CodeConfigManager;
import com.alipay.android.phone.inside.barcode.generate.model.ChannelPolicy;
import com.alipay.android.phone.inside.barcode.generate.model.CodeConfig;
import com.alipay.android.phone.inside.commonbiz.ids.InsideChannel;
import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.RunningConfig;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.framework.service.AbstractInsideService;
import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.Behavior;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;

/**
 * 切换支付渠道(sdk)
 */
public class SwitchChannelService extends AbstractInsideService {

    /**
     * Static, so every instance shares one monitor. notifyAll wakes each waiting switch, and each
     * waiter then rechecks only its own completion flag.
     */
    final static Object lock = new Object();

    @Override
    public Object startForResult(Object bundle) throws Exception {
        return switchChannel();
    }

    private Bundle switchChannel() throws Exception {

        final Bundle result = new Bundle();
        // A one-element array lets the anonymous callback set the flag, since captured locals must
        // be final.
        final boolean[] completed = new boolean[1];
        Bundle tradeResult = new Bundle();

        Bundle bundle = new Bundle();
        String userId = RunningConfig.getUserId();
        // A missing user id becomes empty, so the format below writes user_id= rather than the
        // text null.
        if (userId == null) {
            userId = "";
        }

        String assignedChannel = OtpManager.getInstance().getPreferences().getString("assignedChannel", "");

        String externalInfo;
        // For the Tao channel, app_name is tb and extern_token is appended. Otherwise app_name is
        // inside for the inside SDK or alipay, e.g. user u1 with channel A gives
        // ...&user_id=u1&trade_from=6003&app_name=alipay&assigned_channel=A.
        if (StaticConfig.getInsideChannel() == InsideChannel.Tao) {
            externalInfo = String.format("biz_type=switch_channel&biz_identity=userassets10001&user_id=%s&trade_from=6003" +
                    "&app_name=%s&assigned_channel=%s&extern_token=%s", userId, "tb", assignedChannel, OutsideConfig.getExternToken());
        } else {
            externalInfo = String.format("biz_type=switch_channel&biz_identity=userassets10001&user_id=%s&trade_from=6003" +
                    "&app_name=%s&assigned_channel=%s", userId, (StaticConfig.isInsideSdk() ? "inside" : "alipay"), assignedChannel);
        }

        bundle.putString("order_info", externalInfo);

        //record behavior
        LoggerFactory.getBehaviorLogger().createBehavior("barcde", BehaviorType.EVENT, "BarcodeSwitchChannelReq").addParam("externalInfo:" + externalInfo);

        //start cashier pay service, wait below until its callback notifies
        ServiceExecutor.startService("com.alipay.android.phone.inside.PHONE_CASHIER_PAY", bundle, new IInsideServiceCallback() {

            @Override
            public void onComplted(Object bundle) {
                Bundle bundleResult = (Bundle) bundle;
                if (bundleResult != null) {
                    result.putAll(bundleResult);
                }
                synchronized (lock) {
                    completed[0] = true;
                    lock.notifyAll();
                }
            }

            @Override
            public void onException(Throwable e) {
                LoggerFactory.getTraceLogger().warn("inside", e);
                synchronized (lock) {
                    completed[0] = true;
                    lock.notifyAll();
                }
            }
        });

        // The completion flag lets the wait return even if the callback fires before it starts.
        synchronized (lock) {
            try {
                while (!completed[0]) {
                    lock.wait();
                }
            } catch (Throwable e) {
                LoggerFactory.getTraceLogger().warn("inside", e);
            }
        }

        String resultStatus = result.getString("resultStatus");
        Behavior behavior = LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "BarcodeSwitchChannelResult");
        behavior.status = resultStatus;
        behavior.addParam(result.toString());

        if (TextUtils.equals("10000", resultStatus)) {
            //更新缓存
            String newInsideResult = result.getString("result");
            // Braces are added only when the text neither starts with { nor ends with }, e.g. a=1
            // becomes {a=1}.
            if (!newInsideResult.startsWith("{") && !newInsideResult.endsWith("}"))
                newInsideResult = "{" + newInsideResult + "}";
            CodeConfigManager.getInstance().setLastCodeConfig(getContext(), newInsideResult);
            // The config is read back through the LAST_SELECT policy rather than parsed here; a
            // null config yields an empty resultValue.
            CodeConfig codeConfig = CodeConfigManager.getInstance().getCodeConfig(getContext(), ChannelPolicy.LAST_SELECT);

            tradeResult = buildResult("SUCCESS", null == codeConfig ? "" : codeConfig.getConfigValue());
        } else {
            tradeResult = buildResult("FAILED", "");
        }
        return tradeResult;
    }

    /**
     * 包装结果
     */
    private static Bundle buildResult(String resultCode, String value) {

        Bundle bundle = new Bundle();

        bundle.putString("resultCode", resultCode);
        bundle.putString("resultValue", value);

        return bundle;
    }
}
