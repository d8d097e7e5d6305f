// Stand-in for the cashier SDK's com.alipay.android.app.sys.DeviceInfo: whether the wallet app of the
// pay service is installed on the phone.
package com.alipay.android.app.sys;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfo {
    private static final String WALLET_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
