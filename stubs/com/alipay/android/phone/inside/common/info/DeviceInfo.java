/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.common.info.DeviceInfo (not served by any
 * registry): the client id, made once per install (a random id kept in the host app's preferences).
 */
package com.alipay.android.phone.inside.common.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.android.phone.inside.framework.LauncherApplication;

import java.util.UUID;

public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public synchronized String getClientId() {
        Context context = LauncherApplication.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("inside_device_info", Context.MODE_PRIVATE);
        String id = sp.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
