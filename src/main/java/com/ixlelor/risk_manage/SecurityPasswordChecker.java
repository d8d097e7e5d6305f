/*
 * Detects whether the device has a secure lock screen and records changes in AntiPermissionConfig.
 * syncLockState compares the live state, as 1 or 0, with the stored value, so callers receive a
 * value only when the state has changed.
 */
package com.ixlelor.risk_manage;

import com.ixlelor.web.base.ErrorLogger;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SecurityPasswordChecker {
    // returns the new lock state only when it differs from the stored one, otherwise an empty string
    public static String syncLockState(Context context) {
        // With a stored -1 (never set) and a secure device, "1" is stored and returned; a second
        // call with the same state returns "".
        AntiPermissionConfig instance = AntiPermissionConfig.getInstance();
        int securityLock = instance.getSecurityLock();
        int i = isDeviceSecure(context) ? 1 : 0;
        if (securityLock == i) {
            return "";
        }
        instance.setSecurityLock(i);
        return "" + i;
    }

    public static boolean isDeviceSecure(Context context) {
        boolean secure = false;
        try {
            // From API 16 KeyguardManager answers directly; older releases call
            // LockPatternUtils.isSecure(int) by reflection, passing the app's uid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                secure = ((KeyguardManager) context.getSystemService("keyguard")).isKeyguardSecure();
            } else {
                try {
                    Class<?> cls = Class.forName("com.android.internal.widget.LockPatternUtils");
                    Constructor<?> constructor = cls.getConstructor(new Class[]{Context.class});
                    constructor.setAccessible(true);
                    Object newInstance = constructor.newInstance(new Object[]{context});
                    Method method = cls.getMethod("isSecure", new Class[]{Integer.TYPE});
                    method.setAccessible(true);
                    secure = ((Boolean) method.invoke(newInstance, new Object[]{Integer.valueOf(android.os.Process.myUid())})).booleanValue();
                } catch (Exception e) {
                    // If reflection fails, a lock_pattern_autolock setting of 1 counts as secure;
                    // any other value, including the default 0, leaves the result false.
                    if (Settings.System.getInt(context.getContentResolver(), "lock_pattern_autolock", 0) == 1) {
                        secure = true;
                    }
                }
            }
        } catch (Exception e2) {
            // Failures at this level are logged and the result stays false.
            ErrorLogger.logException(e2);
        }
        return secure;
    }
}
