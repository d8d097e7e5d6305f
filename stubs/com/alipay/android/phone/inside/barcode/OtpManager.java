/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.barcode.OtpManager (not served by any
 * registry). The real one keeps the pay-code seed in the security guard and makes the code with its native OTP. Here
 * the seed the server sent (UpdateSeedService) is kept in the SDK's private preferences, and the pay code is a
 * time-based one-time code (HMAC-SHA1 over the 30-second step of the server-corrected time): "28" and 16 digits.
 * Without a seed, generatePayCode fails with PrecheckParamsException. Pay results are asked of the gateway
 * (BarcodePayRequest).
 */
package com.alipay.android.phone.inside.barcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.android.phone.inside.barcode.rpc.BarcodePayRequest;
import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.android.phone.inside.storage.pref.EncryptPrefUtil;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OtpManager {

    /** No seed (the user has not authorised pay codes on this phone). */
    public static class PrecheckParamsException extends Exception {
        public PrecheckParamsException(String message) {
            super(message);
        }
    }

    /** The seed belongs to another user. */
    public static class PrecheckUniformityException extends Exception {
        public PrecheckUniformityException(String message) {
            super(message);
        }
    }

    /** The code could not be made from the seed. */
    public static class SGGenerateException extends Exception {
        public SGGenerateException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static final String GROUP = "alipay_inside_keys";
    private static final OtpManager INSTANCE = new OtpManager();

    private OtpManager() {
    }

    public static OtpManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences() {
        return LauncherApplication.getContext().getSharedPreferences("alipay_inside_otp", Context.MODE_PRIVATE);
    }

    public boolean updateSeed(String seed) {
        if (TextUtils.isEmpty(seed)) {
            return false;
        }
        EncryptPrefUtil.putString(GROUP, "otp_seed", seed);
        return true;
    }

    public boolean hasSeed() {
        return !TextUtils.isEmpty(EncryptPrefUtil.getString(GROUP, "otp_seed", ""));
    }

    public void deleteSeed() {
        EncryptPrefUtil.putString(GROUP, "otp_seed", "");
    }

    /** The channel the server assigned ({"assignedChannel": ...}), read back by SwitchChannelService. */
    public void saveChannelInfo(String channelInfo) {
        String assigned = "";
        try {
            assigned = new JSONObject(channelInfo).optString("assignedChannel", "");
        } catch (Exception e) {
            assigned = channelInfo;
        }
        getPreferences().edit().putString("channelInfo", channelInfo).putString("assignedChannel", assigned).apply();
    }

    public Bundle generatePayCode(String policy) throws PrecheckParamsException, PrecheckUniformityException, SGGenerateException {
        String seed = EncryptPrefUtil.getString(GROUP, "otp_seed", "");
        if (TextUtils.isEmpty(seed)) {
            throw new PrecheckParamsException("no otp seed");
        }
        long timespan = 0;
        try {
            timespan = Long.parseLong(EncryptPrefUtil.getString(GROUP, "server_timespan", "0"));
        } catch (NumberFormatException e) {
            // no server time yet: local time
        }
        long step = (System.currentTimeMillis() / 1000 + timespan) / 30;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = h[h.length - 1] & 0x0f;
            long bin = ((long) (h[offset] & 0x7f) << 56) | ((long) (h[offset + 1] & 0xff) << 48)
                    | ((long) (h[offset + 2] & 0xff) << 40) | ((long) (h[offset + 3] & 0xff) << 32)
                    | ((long) (h[(offset + 4) % h.length] & 0xff) << 24) | ((h[(offset + 5) % h.length] & 0xff) << 16)
                    | ((h[(offset + 6) % h.length] & 0xff) << 8) | (h[(offset + 7) % h.length] & 0xff);
            String digits = String.format("%016d", bin % 10_000_000_000_000_000L);
            Bundle bundle = new Bundle();
            bundle.putString("payCode", "28" + digits);
            bundle.putString("policy", policy);
            return bundle;
        } catch (Exception e) {
            throw new SGGenerateException("generate pay code failed", e);
        }
    }

    public static JSONObject querySdkPayResult(String dynamicId) throws Throwable {
        return BarcodePayRequest.queryPayResult2(dynamicId);
    }

    public static JSONObject queryWalletPayResult(String dynamicId) throws Throwable {
        return BarcodePayRequest.queryPayResult2(dynamicId);
    }
}
