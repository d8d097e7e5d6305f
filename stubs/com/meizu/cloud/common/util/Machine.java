/*
 * Stand-in for the maker's cloud-common helper com.meizu.cloud.common.util.Machine (not served by any
 * registry): the device's IMEI and serial number from the platform, or null where the platform does not
 * give them to this app.
 */
package com.meizu.cloud.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class Machine {

    private Machine() {
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (SecurityException | UnsupportedOperationException e) {
            return null;
        }
    }

    public static String getSn(Context context) {
        try {
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            return Build.UNKNOWN.equals(serial) ? null : serial;
        } catch (SecurityException e) {
            return null;
        }
    }
}
