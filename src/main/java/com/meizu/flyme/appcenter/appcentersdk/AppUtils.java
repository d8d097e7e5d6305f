/*
 * Static PackageManager helpers that check whether a package is present, read its installed
 * version code, and start its launcher activity. SdkConfig relies on getVersionCode to decide
 * whether the store service is new enough.
 */
package com.meizu.flyme.appcenter.appcentersdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class AppUtils {
    /**
     * 判断应用是否安装
     */
    public static boolean isPackageInstalled(Context context, String appPkName) {
        // Scans the full installed-package list for an exact name match. A null or empty name
        // returns false without querying.
        boolean found = false;
        if (!TextUtils.isEmpty(appPkName)) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> pkgList = pm.getInstalledPackages(0);
            if (null == pkgList) {
                return false;
            }
            for (int i = 0; i < pkgList.size(); i++) {
                PackageInfo pI = pkgList.get(i);
                if (pI.packageName.equals(appPkName)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * 判断应用实际的versionCode
     */
    public static int getVersionCode(Context context, String appPkName) {
        // Any failure, including a package that is not installed, is caught and yields 0.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(appPkName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 启动某个应用程序
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // A package without a launcher activity yields a null intent, and the method returns
        // false. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
            return true;
        }
        return false;
    }



}
