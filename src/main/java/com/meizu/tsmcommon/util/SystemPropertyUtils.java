/*
 * Reads a system property by looking up SystemProperties.get(String, String) by reflection on each
 * call. Any failure during the lookup or the call yields defaultValue.
 */
package com.meizu.tsmcommon.util;

import java.lang.reflect.Method;

/** Reads android.os.SystemProperties, which apps can only reach by reflection. */
public final class SystemPropertyUtils {
    private SystemPropertyUtils() {
    }

    public static String get(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The method is static, so invoke receives null as its target.
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
