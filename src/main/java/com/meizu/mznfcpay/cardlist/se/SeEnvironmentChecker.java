/*
 * Decides whether the device can run secure-element payments by requiring certain installed
 * service packages and SE service classes, then caches the answer in a shared eager singleton. The
 * check runs once and later calls return the cached result.
 */
package com.meizu.mznfcpay.cardlist.se;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class SeEnvironmentChecker {

    private static SeEnvironmentChecker instance = new SeEnvironmentChecker();

    public static SeEnvironmentChecker getInstance() {
        return instance;
    }

    private SeEnvironmentChecker() {}

    /**
     * Null until the first check. After that the cached answer is returned, so a package installed
     * later is not seen.
     */
    private Boolean seSupported;

    public boolean isSeSupported(Context context) {
        if (seSupported == null) {
            PackageManager pm = context.getPackageManager();
            try {
                // From Android P on, the platform OMAPI package and class are required along with
                // the UnionPay TSM service. Older releases need two other service packages, their
                // SEService classes and the same TSM service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PackageInfo seApp = pm.getPackageInfo("com.android.se", PackageManager.GET_SERVICES);
                    PackageInfo tsmService = pm.getPackageInfo("com.unionpay.tsmservice", PackageManager.GET_SERVICES);

                    Class SEServiceInSt = Class.forName("android.se.omapi.SEService");

                    seSupported = !(seApp == null || tsmService == null || SEServiceInSt == null);
                } else {
                    PackageInfo seApp = pm.getPackageInfo("org.simalliance.openmobileapi.service", PackageManager.GET_SERVICES);
                    PackageInfo tsmService = pm.getPackageInfo("com.unionpay.tsmservice", PackageManager.GET_SERVICES);
                    PackageInfo nfc4012 = pm.getPackageInfo("com.ralvelor.nfceeapi.service", PackageManager.GET_SERVICES);

                    Class SEServiceInSt = Class.forName("org.simalliance.openmobileapi.SEService");
                    Class SEServiceNxp4012 = Class.forName("com.ralvelor.nfceeapi.ver_4_1_2.SEService");

                    //上面任意一个为空则返回false
                    seSupported = !(seApp == null || tsmService == null || nfc4012 == null || SEServiceInSt == null || SEServiceNxp4012 == null);

                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                // getPackageInfo throws NameNotFoundException for a missing package and
                // Class.forName throws for a missing class, so any absent piece ends here. The
                // resulting false is cached like any other answer.
                seSupported = false;
                e.printStackTrace();
            }
        }
        return seSupported;
    }

}
