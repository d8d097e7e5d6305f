// Stand-in for the cashier SDK's com.alipay.android.app.util.LocalDataUtils: whether the user turned on
// fingerprint pay on this phone. Fingerprint pay needs the hardware-pay service, which this device
// lacks (see HardwarePayUtil), so it is never on.
package com.alipay.android.app.util;

public class LocalDataUtils {
    public static boolean isFingerprintOpened(String userId) {
        return false;
    }
}
