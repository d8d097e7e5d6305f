// Stand-in for the login SDK's com.alipay.user.mobile.utils.ResourceUtil: reads the SDK's
// resources through the application context (AliUserInit).
package com.alipay.user.mobile.utils;

import android.content.Context;

import com.alipay.user.mobile.AliUserInit;

public class ResourceUtil {
    public static String getString(int resId) {
        Context context = AliUserInit.getApplicationContext();
        return context == null ? "" : context.getString(resId);
    }
}
