/*
 * Obtains an OTP seed and persists what comes with it: the user id mapping, the seed itself, the
 * server clock offset and, for payloads, the channel info. initOtpSeed requests the seed over RPC,
 * and applyOtpSeedPayload takes a URL-encoded JSON payload. Both then call the same save helpers
 * in the order user id, seed, offset. updateOtpSeed throws on an empty or rejected seed, so the
 * steps after it are skipped. The prefix given to the constructor is prepended to the event names
 * that the helpers log.
 */
package com.alipay.android.phone.inside.barcode.util;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.OtpManager;
import com.alipay.android.phone.inside.barcode.rpc.BarcodeFacadeFactory;
import com.alipay.android.phone.inside.barcode.rpc.otp.InitDeviceResultPB;
import com.alipay.android.phone.inside.barcode.rpc.otp.MobileTokenReq2PB;
import com.alipay.android.phone.inside.commonbiz.ids.OutsideConfig;
import com.alipay.android.phone.inside.commonbiz.ids.StaticConfig;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.framework.service.ServiceExecutor;
import com.alipay.android.phone.inside.log.api.LoggerFactory;
import com.alipay.android.phone.inside.log.api.behavior.BehaviorType;
import com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * OTP种子更新封装
 */
public class OtpSeedUpdate {

    private String prefix;

    public OtpSeedUpdate(String prefix){
        this.prefix = prefix;
    }

    /**
     * These are the field names that applyOtpSeedPayload and saveChannelInfo look up in the
     * decoded payload JSON.
     */
    static String encryptedFactorsKey = "encryptedFactors";
    static String serverTimespanKey = "serverTimespan";
    static String alipayUserIdKey = "alipayUserId";
    static String insideChannelInfoKey = "insideChannelInfo";

    /**
     * 初始化OTP种子，类似下发OTP种子
     * @return SUCCESS, UNAUTH, FAILED
     */
    public final String initOtpSeed() throws Exception {
        try {
            MobileTokenReq2PB req = new MobileTokenReq2PB();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IsLoadLocal", false);
            // Tid, IMEI and IMSI come from the cashier tid service, called with IsLoadLocal false.
            // If that service returns null, getString throws NullPointerException, which the catch
            // below turns into FAILED.
            Bundle tidBundle = (Bundle) ServiceExecutor.startServiceForResult("com.alipay.android.phone.inside.PHONE_CASHIER_GET_TID", bundle);
            req.tid = tidBundle.getString("Tid");
            req.osType = "android";
            req.osVersion = Build.VERSION.RELEASE;
            req.imei = tidBundle.getString("IMEI");
            req.imsi = tidBundle.getString("IMSI");
            req.applicationName = LauncherApplication.getContext().getPackageName();
            req.scene = "alipayinside";
            req.authRequired = true;
            req.supportedCodeTypes = new ArrayList<String>();
            req.supportedCodeTypes.add("CODE_18");
            req.supportedCodeTypes.add("CODE_19");
            // CODE_19 is required only when the config value is exactly the string true. Any other
            // value, including an absent one, falls back to CODE_18.
            req.requiredCodeType = TextUtils.equals(StaticConfig.getConfig("requiredCode19"), "true") ? "CODE_19" : "CODE_18";
            InitDeviceResultPB result = BarcodeFacadeFactory.getMobileDeviceFacade().initDeviceEncrypted2(req);

            String taskStatus;
            if (result.success) {
                LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "InitOtpSuccess");

                // Order matters here. The user id is saved before updateOtpSeed, which throws on
                // an empty or rejected seed. That exception skips the timespan save and reaches
                // the outer catch, so the call returns FAILED with the user id already stored.
                saveAlipayUserId(result.userId);
                updateOtpSeed(result.enctryptedFactors);
                // The RPC returns absolute server time in seconds, so false is passed and the
                // helper converts it into an offset.
                saveServerTimespan(false, result.serverTime);
                taskStatus = "SUCCESS";
            } else if (TextUtils.equals(result.resultCode, "2502")) {
                LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "InitOtpUnauth_2502").addParam(result.toString());
                Bundle clearTidBundle = new Bundle();
                clearTidBundle.putString("bizAction", "bizActionClearTid");
                try {
                    ServiceExecutor.startServiceForResult("CASHEIR_PLUGIN_TID_ACTION", clearTidBundle);
                } catch (Throwable t) {
                    LoggerFactory.getExceptionLogger().addException("barcode", "ClearTidEx", t);
                }
                taskStatus = "UNAUTH";
            } else if (TextUtils.equals(result.resultCode, "2503")) {
                LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "InitOtpUnauth_2503").addParam(result.toString());
                taskStatus = "UNAUTH";
            } else {
                LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, "InitOtpFailed").addParam(result.toString());
                taskStatus = "FAILED";
            }
            return taskStatus;
        } catch (Exception exp) {
            LoggerFactory.getExceptionLogger().addException("barcode", "InitOtpSeedEx", exp);
            return "FAILED";
        }
    }

    /**
     * 解析并应用OTP种子info字段，类似下发OTP种子
     * @param info URL编码后的种子信息JSON
     */
    public final void applyOtpSeedPayload(String info) throws Exception {
        // payload经过URL编码，且可能被多余的一层{}包围
        String seed = URLDecoder.decode(info, "UTF-8");
        // Exactly one outer pair is removed, and only when both ends are doubled. For example,
        // {{"a":1}} becomes {"a":1}, while {"a":{}} ends in }} but does not start with {{, so it
        // is kept as is.
        if (seed.startsWith("{{") && seed.endsWith("}}")) {
            seed = seed.substring(1, seed.length() - 1);
        }

        // A malformed payload throws JSONException out of this method before anything is saved.
        JSONObject jsonObject = new JSONObject(seed);

        // Missing fields become null through optString. An empty user id is only logged, but empty
        // encryptedFactors makes updateOtpSeed throw, which skips the timespan and channel info
        // saves.
        saveAlipayUserId(jsonObject.optString(alipayUserIdKey, null));
        updateOtpSeed(jsonObject.optString(encryptedFactorsKey, null));
        // The payload already carries an offset, so isTimespan is true and the value is stored
        // exactly as parsed.
        saveServerTimespan(true, jsonObject.optString(serverTimespanKey, null));
        // The decoded and unwrapped JSON string is parsed a second time inside saveChannelInfo.
        saveChannelInfo(seed);
    }

    /**
     * 保存默认渠道信息
     * @param content 包含渠道信息的JSON字符串
     */
    public final void saveChannelInfo(String content) {
        // channel ends up true whenever the JSON parses, even when no channel info is present. It
        // stays false only if parsing or the save throws.
        boolean channel = false;
        try {
            JSONObject jsonObject = new JSONObject(content);
            String channelInfo = jsonObject.optString(insideChannelInfoKey, "");
            if (!TextUtils.isEmpty(channelInfo)) {
                OtpManager.getInstance().saveChannelInfo(channelInfo);
            }
            channel = true;
        } catch (Exception exp) {
            LoggerFactory.getExceptionLogger().addException("barcode", "SaveChannelInfoEx", exp);
        }
        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT, prefix + "SaveDefaultChannelConfig|" + channel);
    }

    /**
     * 保存OTP服务器时间差
     * @param isTimespan 是否为时间差，true：是，false：否
     * @param time 服务器时间（秒）或时间差
     */
    public final void saveServerTimespan(boolean isTimespan, String time) {
        // An empty value is only logged here. Long.parseLong then throws, the catch below logs
        // that, and no offset is written.
        if(TextUtils.isEmpty(time)){
            LoggerFactory.getExceptionLogger().addError("auth", "OptSeedServerTimeEmpty", "");
        }
        try{
            long serverTimespan;

            if(isTimespan){
                serverTimespan = Long.parseLong(time);
            } else {
                //换算成时间差
                long localTime = System.currentTimeMillis();
                long lServerTime = Long.parseLong(time);

                // The offset is server seconds minus local seconds. For example, a server time of
                // 1700 and a local time of 1695400 ms gives 1700 - 1695 = 5. Integer division
                // drops the local milliseconds.
                serverTimespan = lServerTime - localTime/1000;
            }

            EncryptPrefUtil.putString("alipay_inside_keys", "server_timespan", String.valueOf(serverTimespan));
            LoggerFactory.getBehaviorLogger().createBehavior("rpc", BehaviorType.EVENT, prefix + "SaveServerTimespan").addParam("isTimespan:" + isTimespan + ", serverTime:" + time + ", serverTimespan:" + serverTimespan);
        } catch (Throwable throwable){
            LoggerFactory.getExceptionLogger().addException("otpseed", "SaveServerTimespanEx", throwable);
        }
    }

    /**
     * 保存AlipayUserId
     * @param alipayUserId 支付宝用户ID
     */
    private void saveAlipayUserId(String alipayUserId) {
        boolean result = true;
        if (!TextUtils.isEmpty(alipayUserId)) {
            // Maps the outside user id to this Alipay user id. matchAlipayUserId later reads the
            // same key.
            UserIdUtil.saveUserId(OutsideConfig.getUserId(), alipayUserId);
        } else {
            result = false;
            LoggerFactory.getExceptionLogger().addError("auth", "OptSeedAlipayUserIdEmpty", "");
        }
        LoggerFactory.getBehaviorLogger().createBehavior("barcode", BehaviorType.EVENT,
                prefix + "BarcodeUserIdSave|" + result);
    }

    /**
     * 下发OTP种子
     * @param encryptedFactors 加密后的OTP种子
     */
    private void updateOtpSeed(String encryptedFactors) throws Exception {
        boolean result;
        if (!TextUtils.isEmpty(encryptedFactors)) {
            Bundle optBundle = new Bundle();
            optBundle.putBoolean("update_check_params", true);
            optBundle.putString("otp_seed", encryptedFactors);

            // The plugin's reply is cast to Boolean and logged. A false reply then raises the
            // exception below.
            result = (Boolean) ServiceExecutor.startServiceForResult("BARCODE_PLUGIN_UPDATE_SEED", optBundle);
            LoggerFactory.getBehaviorLogger().createBehavior("auth", BehaviorType.EVENT, prefix + "UpdateOptSeed|" + result);
        } else {
            LoggerFactory.getExceptionLogger().addError("auth", "OptSeedEncryptedFactorsEmpty", encryptedFactors);
            throw new Exception("encryptedFactors is empty");
        }

        if (!result) {
            throw new Exception("update otp ex");
        }
    }
}
