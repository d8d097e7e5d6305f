package com.meizu.mznfcpay.env;

import android.content.Context;

import com.meizu.mznfcpay.util.PackageUtils;

public class AlipayVersions {
    public static final boolean isAlipayInstalled(Context context) {
        return PackageUtils.isInstalled(context, "com.eg.android.AlipayGphone");
    }

    /**
     * Version codes below 111 or packages not found both give false.
     */
    public static boolean isAlipayAtLeast111(Context context) {
        int code = PackageUtils.getVersionCode(context, "com.eg.android.AlipayGphone");
        return code >= 111;
    }

    public static boolean isAlipayAtLeast126(Context context) {
        return PackageUtils.getVersionCode(context, "com.eg.android.AlipayGphone") >= 126;
    }
}
