/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.wallet.api.ApkVerifyTool (not served by any
 * registry): checks that the Alipay app is installed in at least the given version (the real one also checks its
 * signature).
 */
package com.alipay.android.phone.inside.wallet.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class ApkVerifyTool {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private ApkVerifyTool() {
    }

    public static WalletStatusEnum checkAlipayStatus(Context context, int minVersionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return info.versionCode >= minVersionCode ? WalletStatusEnum.SUCCESS : WalletStatusEnum.VERSION_UNMATCH;
        } catch (PackageManager.NameNotFoundException e) {
            return WalletStatusEnum.NOT_INSTALL;
        }
    }
}
