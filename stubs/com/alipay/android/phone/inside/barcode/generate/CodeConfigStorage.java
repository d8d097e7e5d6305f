/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.barcode.generate.CodeConfigStorage (not served
 * by any registry): keeps the default and the last pay-code channel as JSON in the SDK's private preferences.
 */
package com.alipay.android.phone.inside.barcode.generate;

import android.content.Context;

import com.alipay.android.phone.inside.barcode.generate.model.CodeConfig;

import org.json.JSONObject;

public class CodeConfigStorage {
    private static final String FILE = "alipay_inside_code_config";

    public void saveDefaultCodeConfig(Context context, CodeConfig config) {
        save(context, "default", config);
    }

    public CodeConfig getDefaultCodeConfig(Context context) {
        return load(context, "default");
    }

    public void saveLastCodeConfig(Context context, CodeConfig config) {
        save(context, "last", config);
    }

    public CodeConfig getLastCodeConfig(Context context) {
        return load(context, "last");
    }

    private static void save(Context context, String key, CodeConfig config) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString(key, config == null ? null : config.getConfigValue()).apply();
    }

    private static CodeConfig load(Context context, String key) {
        String json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
        try {
            return json == null ? null : CodeConfig.fromJson(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }
}
