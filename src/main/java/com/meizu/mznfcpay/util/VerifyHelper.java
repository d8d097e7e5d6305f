/*
 * Walks the user through the auth setup a payment needs. checkAuthReady checks the lock-screen
 * credential and fingerprint status, and when something is missing asks the subclass to launch
 * FpAuthenticationActivity on the needed screen. The subclass routes the result back through
 * onActivityResult, which re-checks and then calls onAuthSuccess, calls onAuthFailure, or launches
 * the next step. Request code 4 means fingerprint setup and 5 means credential setup; strictMode
 * decides whether fingerprint is required on devices with a sensor.
 */
package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.fingerprint.FingerprintHelper;
import com.meizu.mznfcpay.fingerprint.ui.activity.FpAuthenticationActivity;

public abstract class VerifyHelper {

    private Activity activity;

    private FingerprintHelper fpManager;

    private boolean strictMode = true;


    public VerifyHelper(Activity activity, boolean strictMode) {
        this.activity = activity;
        this.fpManager = FingerprintHelper.getInstance(MeizuPayApp.getContext());
        this.strictMode = strictMode;
    }

    public VerifyHelper(Activity activity) {
        this(activity, true);
    }

    /**
     * The hardware check comes first, so a device without a sensor reports false.
     */
    public boolean hasFingerprintEnrolled() {
        if (fpManager.isHardwareDetected()) {
            return fpManager.hasEnrolledFingerprints();
        }

        return false;
    }

    public boolean hasDeviceCredential() {
        return ActivityUtils2.isDeviceSecure(MeizuPayApp.getContext());
    }

    /**
     * Reads FingerprintHelper.isFingerprintEnabled, not the enrolment state that
     * hasFingerprintEnrolled checks.
     */
    public boolean hasEnrolledFingerprint() {
        return FingerprintHelper.isFingerprintEnabled(MeizuPayApp.getContext());
    }

    /**
     * Returns true only when nothing needs setting up. Every false result has already asked the
     * subclass to launch a setup screen, so callers should wait for onActivityResult.
     */
    public boolean checkAuthReady() {
        boolean hasDeviceCredential = hasDeviceCredential();
        boolean hasEnrolledFingerprint = hasEnrolledFingerprint();
        boolean hasFingerprintEnrolled = fpManager.hasEnrolledFingerprints();

        // Without strict mode, or without a sensor, a device credential alone is enough.
        if (!strictMode || !fpManager.isHardwareDetected()) {
            if (hasDeviceCredential) {
                return true;
            }

            startAddDeviceCredential();
        } else if (hasFingerprintEnrolled && hasDeviceCredential && hasEnrolledFingerprint) {
            return true;
        } else if (hasFingerprintEnrolled && hasEnrolledFingerprint) {
            if (!hasDeviceCredential) {
                startAddDeviceCredential();
            }
        } else {
            startEnrollFingerprint();
        }

        return false;
    }

    private void startAddDeviceCredential() {
        Intent addDeviceCredentialIntent = new Intent(activity, FpAuthenticationActivity.class);
        addDeviceCredentialIntent.putExtra("key_fp_tag", "fragment_add_dc");
        launchAuthActivity(addDeviceCredentialIntent, 5);

        Logger.log("start activity for adding device credential");
    }

    private void startEnrollFingerprint() {
        Intent enrollFingerPrintIntent = new Intent(activity, FpAuthenticationActivity.class);
        enrollFingerPrintIntent.putExtra("key_fp_tag", "fragment_enable_fp");
        launchAuthActivity(enrollFingerPrintIntent, 4);

        Logger.log("start activity for adding fingerprints");
    }

    public void onActivityResult(int requestCode, int resultCode) {
        Logger.withTag("VerifyHelper").debug("on activity result, request code:" + requestCode + "/result code:" + resultCode);

        // Any non-OK result ends the flow with onAuthFailure, whatever the request code.
        if (resultCode != Activity.RESULT_OK) {
            onAuthFailure();

            return;
        }

        // After fingerprint setup, success needs enrolled prints, a credential and the enabled
        // flag. A missing credential chains to credential setup, and a missing flag fails.
        if (requestCode == 4) {
            if (hasFingerprintEnrolled()) {
                // 已设置指纹
                if (!hasDeviceCredential() || !hasEnrolledFingerprint()) {
                    if (!hasDeviceCredential()) {
                        // 未设置密码，引导设置
                        startAddDeviceCredential();
                    } else {
                        onAuthFailure();
                    }
                } else {
                    onAuthSuccess();
                }
            } else {
                onAuthFailure();
            }
        } else if (requestCode == 5) {
            // After credential setup, the fingerprint part counts as satisfied when not strict or
            // without a sensor. For example, strict mode with a sensor and the flag off chains to
            // fingerprint setup.
            boolean hasEnrolledFingerprint = !strictMode || !fpManager.isHardwareDetected() || hasEnrolledFingerprint();

            if (hasDeviceCredential() && hasEnrolledFingerprint) {
                onAuthSuccess();
            } else if (hasDeviceCredential() && !hasEnrolledFingerprint) {
                startEnrollFingerprint();
            } else {
                onAuthFailure();
            }
        }
    }

    public abstract void launchAuthActivity(Intent intent, int requestCode);

    public abstract void onAuthSuccess();

    public abstract void onAuthFailure();
}
