// Stand-in for the login SDK's com.alipay.user.mobile.info.AppInfo: the SDK's ids and the device
// token (apdid). The token comes from the device-security SDK (its stand-in APSecuritySdk) through
// the SDK's own start-up tasks: ApdidTokenCallable starts ApdidInitTask and waits for its answer,
// which also sets the device-key cookie (CookieSetTask).
package com.alipay.user.mobile.info;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.android.phone.inside.framework.LauncherApplication;

import org.json.JSONObject;

import java.util.concurrent.Semaphore;

public class AppInfo {
    private static final AppInfo INSTANCE = new AppInfo();

    Context mContext;
    final Semaphore mSemaphore = new Semaphore(0);
    volatile String mApdid;
    volatile String mApdidToken;
    volatile String mUmidToken;

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /** The device token; asked of the security SDK the first time (null while the SDK has no context). */
    public synchronized String getApdidToken() {
        if (mApdidToken == null) {
            mContext = LauncherApplication.getContext();
            if (mContext == null) {
                return null;
            }
            return new ApdidTokenCallable(this).call();
        }
        return mApdidToken;
    }

    /** Starts the security SDK's token set-up (ApdidInitTask). */
    public void initUmidToken(Context context) {
        new ApdidInitTask(this, context).run();
    }

    /** The cashier's terminal ids; the cashier has none here. */
    public TidInfo getTidInfo() {
        return null;
    }

    /** The device keys the gateway's web pages read from the devKeySet cookie. */
    public String getDeviceKeySet() {
        return new JSONObject(java.util.Collections.singletonMap("apdidToken", mApdidToken)).toString();
    }

    /** Sets the device-key cookie a moment later, off the caller's step. */
    public void setCookieDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new CookieSetTask(this), 100);
    }

    public String getSdkId() {
        return "aliusersdk";
    }

    public String getSdkVersion() {
        return "1.0.0";
    }

    public String getProductId() {
        return "inside_login";
    }
}
