/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.barcode.util.ServerTimeSyncUtil (not served
 * by any registry): asks the barcode plugin's server-time service for the server time, on a thread of its own, at
 * most once in ten minutes.
 */
package com.alipay.android.phone.inside.barcode.util;

import android.os.Bundle;

import com.alipay.android.phone.inside.framework.service.ServiceExecutor;

public final class ServerTimeSyncUtil {
    private static final long INTERVAL_MS = 10 * 60 * 1000L;
    private static long sLastSync;

    private ServerTimeSyncUtil() {
    }

    public static synchronized void syncServerTime(String scene) {
        long now = System.currentTimeMillis();
        if (sLastSync != 0 && now - sLastSync < INTERVAL_MS) {
            return;
        }
        sLastSync = now;
        Bundle params = new Bundle();
        params.putString("scene", scene);
        ServiceExecutor.startServiceAsync("BARCODE_PLUGIN_AYNC_SERCER_TIME", params, null);
    }
}
