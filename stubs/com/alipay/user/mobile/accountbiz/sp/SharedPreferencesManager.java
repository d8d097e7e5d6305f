// Stand-in for the login SDK's com.alipay.user.mobile.accountbiz.sp.SharedPreferencesManager: one
// AUSharedPreferences per file name (null without a context).
package com.alipay.user.mobile.accountbiz.sp;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesManager {
    private static final Map<String, AUSharedPreferences> INSTANCES = new HashMap<>();

    public static synchronized AUSharedPreferences getInstance(Context context, String name, int mode) {
        if (context == null) {
            return null;
        }
        AUSharedPreferences sp = INSTANCES.get(name);
        if (sp == null) {
            sp = new AUSharedPreferences(context.getSharedPreferences(name, mode));
            INSTANCES.put(name, sp);
        }
        return sp;
    }
}
