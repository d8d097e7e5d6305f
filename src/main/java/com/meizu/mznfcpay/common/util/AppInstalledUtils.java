package com.meizu.mznfcpay.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Looks up installed packages: this app's version name, and whether a partner app is installed
 * and at which version code.
 */
public class AppInstalledUtils {

    /** A package's version; versionCode -1 and versionName "" when it is not installed. */
    public static class VersionInfo {
        public final int versionCode;
        public final String versionName;

        VersionInfo(int versionCode, String versionName) {
            this.versionCode = versionCode;
            this.versionName = versionName;
        }
    }

    /**
     * NameNotFoundException means "not installed". From Android 11, a package this app may not
     * query also lands here.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** This app's version name; "" when unknown. */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The same as getAppVersion.
     */
    public static String getVersionName(Context context) {
        return getAppVersion(context);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * The same as isInstalled.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        return isInstalled(context, packageName);
    }

    public static VersionInfo getVersionInfo(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // A null versionName becomes "", so callers never see null.
        return info == null ? new VersionInfo(-1, "")
                : new VersionInfo(info.versionCode, info.versionName == null ? "" : info.versionName);
    }

    /** The package's version code; -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // versionCode is the int form of the package's version.
        return info == null ? -1 : info.versionCode;
    }
}
