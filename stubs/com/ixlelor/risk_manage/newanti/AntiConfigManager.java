// Stand-in for the instalment-pay SDK's risk-data manager (a risk service): no config is fetched from a server and
// no device data is collected or reported; a cached config can be loaded.
package com.ixlelor.risk_manage.newanti;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AntiConfigManager {
    private static AntiConfigBean config;

    public static void fetchConfig(AntiCallback callback) {
        if (callback != null) {
            callback.onConfigError();
        }
    }

    public static synchronized void loadCachedConfig(AntiConfigBean bean) {
        config = bean;
    }

    public static synchronized boolean isInitialized() {
        return config != null;
    }

    public static synchronized List<Integer> getScene(int sceneType) {
        List<Integer> types = config == null ? null : config.scenes.get(sceneType);
        return types == null ? null : new ArrayList<>(types);
    }

    public static List<String> getNeededPermissions(Context context, List<Integer> dataTypes) {
        return new ArrayList<>();
    }

    public static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onPermissionResult(String[] permissions, int[] grantResults, List<Integer> dataTypes) {
    }

    public static void reportScene(int sceneType, int from, List<Integer> dataTypes, JSONObject actionInfo) {
    }
}
