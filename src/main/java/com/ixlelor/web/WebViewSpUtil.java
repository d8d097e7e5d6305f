/*
 * Persists two values for the service phone feature in a private SharedPreferences file: the
 * version string of the last phone list written to contacts, and whether the hint was already
 * handled. Each accessor opens the preferences lazily on first use, so the constructor only stores
 * the activity.
 */
package com.ixlelor.web;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录版本和提示状态
 */

public class WebViewSpUtil {
    public static final String KEY_PHONENUM_VERSION= "SERVICE_PHONENUM_VERSION";
    public static final String KEY_PHONENUM_HINT_SHOW= "SERVICE_PHONENUM_HINT_SHOW";
    /**
     * Preference file name, opened in MODE_PRIVATE by every accessor.
     */
    private static final String SP_NAME= "IxlelorWebViewSPUtil";
    private Activity activity;
    private SharedPreferences sharedPreferences;

    public WebViewSpUtil(Activity activity) {
        this.activity = activity;
    }

    /**设置版本*/
    public void setVersion(String version) {
        if (sharedPreferences == null) { sharedPreferences = this.activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE); }
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a read right after this sees the new value.
        sharedPreferences.edit().putString(KEY_PHONENUM_VERSION, version).apply();
    }

    /**获得版本号*/
    public String getVersion() {
        if (sharedPreferences == null) { sharedPreferences = this.activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE); }
        // Returns "" when no version has been stored yet.
        return this.sharedPreferences.getString(KEY_PHONENUM_VERSION, "");
    }

    /**判断提示是否显示*/
    public boolean isHintShown() {
        if (sharedPreferences == null) { sharedPreferences = this.activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE); }
        // Defaults to false, so on a fresh install the hint counts as not handled.
        return this.sharedPreferences.getBoolean(KEY_PHONENUM_HINT_SHOW, false);
    }

    /**设置是否显示提示*/
    public void setHintShown(boolean isShown) {
        if (sharedPreferences == null) { sharedPreferences = this.activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE); }
        sharedPreferences.edit().putBoolean(KEY_PHONENUM_HINT_SHOW, isShown).apply();
    }
}
