// Stand-in for the login SDK's com.alipay.user.mobile.login.sso.impl.SsoServiceImpl: the shared
// sign-on record is the account that the login stand-in stored (SecurityShareStore); none when no
// one signed in.
package com.alipay.user.mobile.login.sso.impl;

import android.content.Context;
import android.text.TextUtils;

import com.alipay.user.mobile.accountbiz.sp.SecurityShareStore;
import com.alipay.user.mobile.login.sso.info.SsoLoginInfo;

public class SsoServiceImpl {
    private static volatile SsoServiceImpl sInstance;
    private final Context context;

    private SsoServiceImpl(Context context) {
        this.context = context;
    }

    public static SsoServiceImpl getInstance(Context context) {
        if (sInstance == null || sInstance.context != context) {
            sInstance = new SsoServiceImpl(context);
        }
        return sInstance;
    }

    public SsoLoginInfo fetchSsoLoginInfo() {
        String userId = SecurityShareStore.getString(context, "currentUserId");
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        SsoLoginInfo info = new SsoLoginInfo();
        info.loginId = userId;
        info.loginToken = SecurityShareStore.getString(context, "currentLoginToken");
        return info;
    }
}
