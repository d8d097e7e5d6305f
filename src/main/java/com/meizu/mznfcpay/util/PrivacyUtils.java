package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * Privacy of the user's cards: the privacy agreement that a page showing them needs, and the
 * privacy mode, on while the phone's lock (the security guard of secure cards) is set.
 */
public class PrivacyUtils {

    /** Asks for the privacy agreement when it was not given yet; refusing it closes the page. */
    public static void checkPrivacy(final Activity activity) {
        // The result may come later. The page is finished only on a refusal; a grant leaves it
        // open.
        PermissionUtils.checkFlymePermission(activity, new PermissionUtils.PermissionCheckListener() {
            @Override
            public void OnCheckFlymePermissionResult(boolean bIsPermissionGranted) {
                if (!bIsPermissionGranted) {
                    activity.finish();
                }
            }
        });
    }

    public static boolean isPrivacyModeOn(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Secure means a PIN, pattern or password lock (or a locked SIM); swipe or no lock leaves
        // privacy mode off.
        return keyguardManager != null && keyguardManager.isDeviceSecure();
    }
}
