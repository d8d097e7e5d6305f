/*
 * Handles the intent that NoDisplayActivity passes in on create and on each new intent. It either
 * treats the phone as unlocked at once or waits for the system's dismiss prompt, and each branch
 * ends in setResult and finish.
 */
package com.meizu.mznfcpay.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;

/**
 * Invisible screen that asks the system to dismiss the lock screen. It finishes with RESULT_OK when
 * the phone got unlocked (first starting the intent passed in "FlymeIntent", if any) and with
 * RESULT_CANCELED otherwise.
 */
public class DismissKeyguardActivity extends NoDisplayActivity {

    /**
     * Parcelable Intent extra read by onUnlocked; when it is missing, nothing else is started.
     */
    public static final String EXTRA_INTENT = "FlymeIntent";

    /**
     * Puts no FlymeIntent extra, so a caller using this gets only the result code.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DismissKeyguardActivity.class), requestCode);
    }

    @Override
    public String getPageName() {
        return "DismissKeyguardActivity";
    }

    @Override
    public void handleIntent(Intent intent) {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // A missing keyguard service or an unlocked phone counts as unlocked at once, with no
        // prompt.
        if (keyguardManager == null || !keyguardManager.isKeyguardLocked()) {
            onUnlocked(intent);
            return;
        }
        keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
            @Override
            public void onDismissSucceeded() {
                onUnlocked(intent);
            }

            @Override
            public void onDismissCancelled() {
                // Cancel and error give the same RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onDismissError() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void onUnlocked(Intent intent) {
        Intent next = intent != null ? intent.getParcelableExtra(EXTRA_INTENT) : null;
        if (next != null) {
            try {
                // A failed start is only logged; the unlock still reports RESULT_OK.
                startActivity(next);
            } catch (Exception e) {
                android.util.Log.w("DismissKeyguardActivity", "start " + next + ": " + e);
            }
        }
        setResult(RESULT_OK);
        finish();
    }
}
