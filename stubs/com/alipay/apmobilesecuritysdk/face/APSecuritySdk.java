/*
 * Stand-in for Alipay's device-security SDK com.alipay.apmobilesecuritysdk.face.APSecuritySdk. alipaysdk-android also
 * carries this class, but it collects device data and fetches the token from Alipay's servers, which do not exist
 * here; this copy is compiled over it: the device token (apdid) is a random id made once per install.
 */
package com.alipay.apmobilesecuritysdk.face;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public class APSecuritySdk {
    public static class TokenResult {
        public String apdid;
        public String apdidToken;
        public String umidToken;
    }

    /** Gets the tokens once they are made. */
    public interface InitResultListener {
        void onResult(TokenResult tokenResult);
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
        // the tokens are made for this device id (env and extras of initToken do not change them here)
        r.apdidToken = "apdid-" + r.apdid;
        r.umidToken = "umid-" + r.apdid;
        return r;
    }

    /** Makes the device's tokens (for the given environment and the caller's ids) and passes them on. */
    public void initToken(int env, Map<String, String> extra, InitResultListener listener) {
        listener.onResult(getTokenResult());
    }
}
