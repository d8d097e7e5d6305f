/*
 * Hosts a preference fragment inside the app's toolbar activity. The activity sets a container
 * layout and adds SecureVerifyingFragment when first created. The fragment loads its rows from
 * pref_secure_verifying and, in onResume, sets each row's on/off summary from FingerprintHelper
 * and ActivityUtils2. A click on any row opens the system security settings.
 */
package com.meizu.mznfcpay.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.fingerprint.FingerprintHelper;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils2;

/**
 * Secure verifying settings: shows which verifications guard a payment (fingerprint, screen
 * lock); each row opens the system security settings where it is changed. The states are read
 * again each time the page comes back.
 */
public class SecureVerifyingManagerActivity extends AbsMeizuPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy_fragment);
        setTitle(R.string.secure_verifying_title);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, new SecureVerifyingFragment())
                    .commit();
        }
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String getPageName() {
        return "SecureVerifyingManagerActivity";
    }

    public static class SecureVerifyingFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_secure_verifying);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Done in onResume rather than onCreate, so a change made in system settings shows on
            // return. Both key strings must match keys in pref_secure_verifying, or findPreference
            // returns null.
            findPreference(getString(R.string.pref_key_verify_fingerprint)).setSummary(
                    FingerprintHelper.isFingerprintEnabled(getActivity())
                            ? R.string.secure_verifying_on : R.string.secure_verifying_off);
            findPreference(getString(R.string.pref_key_verify_screen_lock)).setSummary(
                    ActivityUtils2.isDeviceSecure(getActivity())
                            ? R.string.secure_verifying_on : R.string.secure_verifying_off);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Every row leads to the same system screen. Returning true marks the click handled,
            // so the preference's own intent, if any, is not started.
            startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            return true;
        }
    }
}
