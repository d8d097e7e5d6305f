package com.meizu.mznfcpay.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Binder;

import java.util.List;

/**
 * Finds the app behind a binder call: the package of the process with the calling pid, else the
 * package of the calling uid.
 */
public class CallerPidUtil {

    /** The package running as pid; null when no such process is found. */
    public static String getPackageNameByPid(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        // A process running several packages gives its first one. With no package
                        // list the process name is used, which may carry a ":" suffix.
                        return info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0] : info.processName;
                    }
                }
            }
        }
        return null;
    }

    /** The calling app's package: by pid, else by the calling uid. */
    public static String getCallerPackage(Context context, int pid) {
        String pkg = getPackageNameByPid(context, pid);
        if (pkg == null) {
            // Binder.getCallingUid is the caller's uid only inside a binder call; elsewhere it is
            // this process's own. A shared uid gives its first package.
            String[] pkgs = context.getPackageManager().getPackagesForUid(Binder.getCallingUid());
            pkg = pkgs != null && pkgs.length > 0 ? pkgs[0] : null;
        }
        return pkg;
    }
}
