/*
 * Stand-in for the Alipay "inside" SDK framework class com.alipay.android.phone.inside.framework.LauncherApplication
 * (not served by any registry): holds the host application's context, set when the SDK starts
 * (InsideOperationService).
 */
package com.alipay.android.phone.inside.framework;

import android.content.Context;

public final class LauncherApplication {
    private static volatile Context sContext;

    private LauncherApplication() {
    }

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
