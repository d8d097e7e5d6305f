// Stand-in for the login SDK's com.alipay.user.mobile.context.AliuserLoginContext: holds the inside
// caller's callback while a login screen runs.
package com.alipay.user.mobile.context;

import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;

public class AliuserLoginContext {
    private static volatile IInsideServiceCallback sInsideCallback;

    public static IInsideServiceCallback getInsideCallback() {
        return sInsideCallback;
    }

    public static void setInsideCallback(IInsideServiceCallback callback) {
        sInsideCallback = callback;
    }
}
