/*
 * Sets a "devKeySet" cookie on the ".alipay.com" domain from AppInfo's device key set.
 */
package com.alipay.user.mobile.info;

import android.text.TextUtils;

import com.alipay.user.mobile.util.HttpUtil;

/**
 * 用于设置cookie的task。这里主要是设置设备私钥。
 */
class CookieSetTask implements Runnable {
    public CookieSetTask(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    final AppInfo mAppInfo;

    @Override
    public void run() {
        // The cookie is written only once an apdidToken exists; a null or empty token leaves the
        // cookie untouched.
        if (!TextUtils.isEmpty(mAppInfo.mApdidToken)) {
            HttpUtil.setCookie(".alipay.com", "devKeySet=" + mAppInfo.getDeviceKeySet());
        }
    }
}
