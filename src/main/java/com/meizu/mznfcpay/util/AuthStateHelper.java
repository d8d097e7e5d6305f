/*
 * Reduces account, screen-lock and fingerprint status to one of four state codes, telling the
 * caller which setup step is missing first.
 */
package com.meizu.mznfcpay.util;

import android.content.Context;

import com.meizu.mznfcpay.account.AccountUtils;
import com.meizu.mznfcpay.fingerprint.FingerprintHelper;

public class AuthStateHelper {
    public static final int STATE_NONE = 0;
    public static final int STATE_ENABLE_FINGERPRINT = 1;
    public static final int STATE_SET_PASSWORD = 2;
    public static final int STATE_ADD_ACCOUNT = 3;

    /**
     * Fetched once, from the first caller's Context, and reused for all later calls.
     */
    private static FingerprintHelper fingerprintManager;

    public static int getAuthState(Context context) {
        if (fingerprintManager == null) {
            fingerprintManager = FingerprintHelper.getInstance(context);
        }

        int state = STATE_NONE;
        boolean hasPassword = ActivityUtils2.isDeviceSecure(context);
        boolean hasAccount = AccountUtils.hasMeizuAccount(context);

        // The account check comes first: without an account the result is STATE_ADD_ACCOUNT,
        // whatever the lock or fingerprint state.
        if (!hasAccount) {
            state = STATE_ADD_ACCOUNT;
        } else {
            // With a fingerprint sensor, any missing piece yields a state, and a missing password
            // takes priority. For example, no password and no prints gives STATE_SET_PASSWORD.
            if (fingerprintManager.isHardwareDetected()) {
                //只有手机支持指纹的时候才进行此判断
                if (!fingerprintManager.hasEnrolledFingerprints() || !FingerprintHelper.isFingerprintEnabled(context) || !hasPassword) {
                    //指纹没设置、指纹不可用或未设置密码
                    state = hasPassword ? STATE_ENABLE_FINGERPRINT : STATE_SET_PASSWORD;
                }
            } else {
                //如果不支持指纹认证的时候
                state = !hasPassword ? STATE_SET_PASSWORD : state;
            }
        }

        return state;
    }
}
