// Stand-in for the login SDK's com.alipay.user.mobile.info.DeviceInfo: the device's utdid, an id
// made once per install (a random id kept in the host app's preferences).
package com.alipay.user.mobile.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.alipay.android.phone.inside.framework.LauncherApplication;

import java.util.UUID;

public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public synchronized String getUtDid() {
        Context context = LauncherApplication.getContext();
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences("aliuser_device_info", Context.MODE_PRIVATE);
        String id = sp.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("utdid", id).apply();
        }
        return id;
    }
}
