/*
 * Finds the device IMEI and caches it in a static field, trying two vendor telephony classes by
 * reflection and then the standard TelephonyManager. It stops at the first non-empty answer, and
 * each failed attempt is logged before the next source is tried.
 */
package com.meizu.flyme.appcenter.appcentersdk.c;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Phone Utils.
 *
 */
public class PhoneUtils {
    private static String imei;

    /**
     * get IMEI
     *
     * @param context
     * @return IMEI
     */
    public static synchronized String getImei(Context context) {
        // Only a non-empty cached value skips the lookups. If all three sources fail, the method
        // returns null or an empty string and tries again on the next call; synchronized stops
        // concurrent first calls from racing on the cache.
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = (String) ReflectUtils.invokeStatic("android.telephony.MzTelephonyManager", "getDeviceId", null, null);
            } catch (Exception e) {
                Log.e("PhoneUtils", "reflect error, can not obtain IMEI from android.telephony.MzTelephonyManager");
            }

            if (TextUtils.isEmpty(imei)) {
                try {
                    imei = (String) ReflectUtils.invokeStatic("com.meizu.telephony.MzTelephonymanager", "getDeviceId", new Class[]{Context.class, int.class}, new Object[]{context, 0});
                } catch (Exception e) {
                    Log.e("PhoneUtils", "reflect error, can not obtain IMEI from com.meizu.telephony.MzTelephonymanager");
                }
            }

            if (TextUtils.isEmpty(imei)) {
                try {
                    imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } catch (Exception e) {
                    Log.e("PhoneUtils", "Get Mz Phone IMEI fail: " + e.getLocalizedMessage());
                }
            }
        }

        return imei;
    }

}
