/*
 * Reads Alipay's install state and version code through AppInstalledUtils. Each version check
 * compares the code against a fixed threshold, 111 or 126, inclusive.
 */
package com.meizu.mznfcpay.env;

import android.content.Context;

import com.meizu.mznfcpay.common.util.AppInstalledUtils;

public class AlipayVersions {
    public static final boolean isAlipayInstalled(Context context) {
        return AppInstalledUtils.isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isAlipayAtLeast111(Context context) {
        int code = AppInstalledUtils.getVersionCode(context, "com.eg.android.AlipayGphone");
        return code >= 111;
    }

    public static boolean isAlipayAtLeast126(Context context) {
        return AppInstalledUtils.getVersionCode(context, "com.eg.android.AlipayGphone") >= 126;
    }
}
