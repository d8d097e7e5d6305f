// Stand-in for the login SDK's com.alipay.user.mobile.accountbiz.sp.AUSharedPreferences: one
// preferences file whose edits are gathered and written by apply().
package com.alipay.user.mobile.accountbiz.sp;

import android.content.SharedPreferences;

public class AUSharedPreferences {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    AUSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public synchronized void putString(String key, String value) {
        editor().putString(key, value);
    }

    public synchronized void remove(String key) {
        editor().remove(key);
    }

    public synchronized void apply() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
