/*
 * onCreate reads the tag, finishes at once when the credential already exists, and otherwise opens
 * the matching settings screen. However that screen ends, finishWithResult checks the credential
 * again, so the result follows the device's state, not the settings result code.
 */
package com.meizu.mznfcpay.fingerprint.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.fingerprint.FingerprintHelper;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils2;

/**
 * Leads the user to set up what paying needs: "key_fp_tag" "fragment_add_dc" sets a screen lock
 * (device credential), "fragment_enable_fp" enrols a fingerprint, both in the system settings.
 * Returns RESULT_OK when the asked-for credential exists afterwards.
 */
public class FpAuthenticationActivity extends AbsMeizuPayActivity {

    public static final String EXTRA_FP_TAG = "key_fp_tag";
    public static final String TAG_ADD_DEVICE_CREDENTIAL = "fragment_add_dc";
    public static final String TAG_ENABLE_FINGERPRINT = "fragment_enable_fp";

    private static final int REQUEST_SETTINGS = 1;

    private String fpTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fpTag = getIntent().getStringExtra(EXTRA_FP_TAG);
        // After a recreation the settings screen was already launched, and its pending
        // onActivityResult finishes this screen.
        if (savedInstanceState != null) {
            return;
        }
        if (isDone()) {
            finishWithResult();
            return;
        }
        // Any tag other than the fingerprint one, null included, opens the security settings.
        Intent settings = TAG_ENABLE_FINGERPRINT.equals(fpTag)
                ? new Intent(Settings.ACTION_FINGERPRINT_ENROLL)
                : new Intent(Settings.ACTION_SECURITY_SETTINGS);
        try {
            startActivityForResult(settings, REQUEST_SETTINGS);
        } catch (ActivityNotFoundException e) {
            Logger.with("FpAuthenticationActivity").warn("no settings screen for " + fpTag);
            // With no such settings screen, the activity still finishes with the current state, so
            // it can be RESULT_OK if the credential already exists.
            finishWithResult();
        }
    }

    private boolean isDone() {
        if (TAG_ENABLE_FINGERPRINT.equals(fpTag)) {
            return FingerprintHelper.getInstance(this).hasEnrolledFingerprints();
        }
        // Every tag other than the fingerprint one is judged by whether the device is secure.
        return ActivityUtils2.isDeviceSecure(this);
    }

    private void finishWithResult() {
        setResult(isDone() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            // resultCode is ignored; the credential check alone decides.
            finishWithResult();
        }
    }

    @Override
    public String getPageName() {
        return "page_fp_authentication";
    }
}
