/*
 * Gives lazy access to a named SharedPreferences file and a single cached Editor for one context.
 * create returns a new wrapper on each call, so these caches are not shared between instances.
 */
package com.meizu.mznfcpay.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsManager {

    private Context context;

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private String preferenceName = "SharedPrefer";

    private SharedPrefsManager(Context context) {

        this.context = context;
    }

    public static SharedPrefsManager create(Context context) {

        return new SharedPrefsManager(context);
    }

    public SharedPreferences getPreferences() {

        if (preferences == null) {

            preferences = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Takes effect only before the first getPreferences call, because the preferences object is
     * cached after that.
     */
    public SharedPrefsManager setPreferenceName(String preferenceName) {

        this.preferenceName = preferenceName;

        return this;
    }

    /**
     * 获取编辑器
     * @return 编辑器对象
     */
    @SuppressLint("CommitPrefEdits")
    public SharedPreferences.Editor getEditor() {

        // The same editor is returned on every call, and writes stay pending until the caller
        // applies or commits them.
        if (editor == null) {

            editor = getPreferences().edit();
        }
        return editor;
    }

}
