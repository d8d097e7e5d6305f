// Stand-in for the login SDK's com.alipay.user.mobile.AliUserInit: the SDK's start-up state: the
// signed-in user's id (the account the login stand-in stored, SecurityShareStore "currentUserId")
// and whether the host app is a debug build.
package com.alipay.user.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.alipay.android.phone.inside.framework.LauncherApplication;
import com.alipay.user.mobile.accountbiz.sp.SecurityShareStore;

public final class AliUserInit {
    private AliUserInit() {
    }

    public static String getUid() {
        Context context = LauncherApplication.getContext();
        return context == null ? null : SecurityShareStore.getString(context, "currentUserId");
    }

    public static Context getApplicationContext() {
        return LauncherApplication.getContext();
    }

    public static boolean isDebugable() {
        Context context = LauncherApplication.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
