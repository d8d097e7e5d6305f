package com.meizu.mznfcpay.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Gets an app onto the phone through the app store: opens the store's page of the package and
 * reports once that package is installed, or at once (failed) when no store page can be opened.
 * One install is followed at a time; cancel() stops following it.
 */
public class AppInstaller {

    public interface InstallCallback {
        void onInstallResult(String packageName, boolean success);
    }

    private final Activity activity;
    private final InstallCallback callback;
    private BroadcastReceiver receiver;

    public AppInstaller(Activity activity, InstallCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Drops the previous receiver first, so only this package is followed.
     */
    public void install(final String packageName) {
        cancel();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                // An added package comes as "package:<name>", so the scheme-specific part is the
                // name; installs of other packages are ignored.
                if (data != null && packageName.equals(data.getSchemeSpecificPart())) {
                    cancel();
                    callback.onInstallResult(packageName, true);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        // Registered on the application context, and cancel unregisters from the same one.
        activity.getApplicationContext().registerReceiver(receiver, filter);

        // The receiver is in place before the store opens, so a quick install is not missed. On
        // failure it is dropped before the callback, so the callback hears only once.
        if (!AlipayInstallHelper.openAppDetail(activity, packageName, Integer.MIN_VALUE)) {
            cancel();
            callback.onInstallResult(packageName, false);
        }
    }

    public void cancel() {
        if (receiver != null) {
            try {
                activity.getApplicationContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
            receiver = null;
        }
    }
}
