/*
 * Answers the network and device questions a task asks before it contacts its server, through one
 * eagerly created instance. The two network checks read ConnectivityManager on each call. The
 * other getters pass through Build fields, the package manager, or DeviceUtils.
 */
package com.meizu.tsmcommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;

/** Network state checks made before a task contacts its server. */
public class NetworkUtils {
    private static final NetworkUtils INSTANCE = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    /** True when no network is connected. */
    public boolean isNetworkClosed(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // A missing connectivity service counts as closed, so callers stop before trying the
            // network.
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null info means there is no active network at all; a network that is present but not
        // yet connected also counts as closed.
        return info == null || !info.isConnected();
    }

    /** True when the active network is metered and background data is restricted for this app. */
    public boolean isNetworkRestricted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both conditions must hold. A missing service gives false here, the opposite default from
        // isNetworkClosed, so the task is not held back as restricted.
        return cm != null && cm.isActiveNetworkMetered()
                && cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
    }
    public String getVendor() {
        return Build.MANUFACTURER;
    }

    public String getModule() {
        return Build.MODEL;
    }

    public String getImei(Context context) {
        return DeviceUtils.getInstance().getImei(context);
    }

    public String getMobileNumber(Context context) {
        return DeviceUtils.getInstance().getPhoneNumber(context);
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package manager cannot find this package.
        return info != null ? info.versionCode : 0;
    }

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // An empty string when the package is not found.
        return info != null ? info.versionName : "";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package info that holds the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
