/*
 * Stand-in for Alipay's device-security SDK com.alipay.apmobilesecuritysdk.face.APSecuritySdk (not served by any
 * registry): the device token (apdid) is a random id made once per install.
 */
package com.alipay.apmobilesecuritysdk.face;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class APSecuritySdk {
    public static class TokenResult {
        public String apdid;
    }

    private final Context context;

    private APSecuritySdk(Context context) {
        this.context = context;
    }

    public static APSecuritySdk getInstance(Context context) {
        return new APSecuritySdk(context);
    }

    public synchronized TokenResult getTokenResult() {
        SharedPreferences sp = context.getSharedPreferences("ap_security", Context.MODE_PRIVATE);
        TokenResult r = new TokenResult();
        r.apdid = sp.getString("apdid", null);
        if (r.apdid == null) {
            r.apdid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("apdid", r.apdid).apply();
        }
        return r;
    }
}
