/*
 * Opens the system Settings screen from any Context and swallows any failure.
 */
package com.meizu.mznfcpay.common.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class NfcSettingsHelper {
    public static void openNfcSettings(Context context) {
        try {
            // Any exception from startActivity, such as no matching activity, is only printed, so
            // callers get no sign of failure.
            context.startActivity(createSettingsIntent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Intent createSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS); // opens the main Settings screen
        // NEW_TASK is required when the context is not an Activity, such as an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
