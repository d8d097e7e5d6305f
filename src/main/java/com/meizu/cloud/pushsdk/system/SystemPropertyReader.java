/*
 * Reads an Android system property by reflection on android.os.SystemProperties.get(String). It
 * returns the value's string form, or null when the class or method can't be reached, the call
 * throws, or the result is null.
 */
package com.meizu.cloud.pushsdk.system;

import com.meizu.cloud.pushsdk.log.Logger;

import java.lang.reflect.Method;

public abstract class SystemPropertyReader {
    private static final String TAG = "b";

    public static String getSystemProperty(String key) {
        try {
            Class c= Class.forName("android.os.SystemProperties");
            Method get= c.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            // The receiver is null because get is a static method.
            Object ret= get.invoke(null, key);
            if (null != ret) {
                return ret.toString();
            }
        } catch (Exception e) {
            Logger.e(TAG, "getSystemProperties error, " + e.getMessage());
        }
        return null;
    }
}
