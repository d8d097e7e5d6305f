// Stand-in for the login SDK's com.alipay.user.mobile.accountbiz.sp.SecurityShareStore: the
// signed-in account's values, kept in the app's private preferences.
package com.alipay.user.mobile.accountbiz.sp;

import android.content.Context;

public class SecurityShareStore {
    private static final String FILE = "alipay_user_security_share";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
