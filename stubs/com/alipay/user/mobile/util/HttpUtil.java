// Stand-in for the login SDK's com.alipay.user.mobile.util.HttpUtil: sets a cookie of a domain in
// the web views' cookie store (android.webkit.CookieManager).
package com.alipay.user.mobile.util;

import android.webkit.CookieManager;

public final class HttpUtil {
    private HttpUtil() {
    }

    public static void setCookie(String domain, String cookie) {
        String host = domain.startsWith(".") ? domain.substring(1) : domain;
        CookieManager.getInstance().setCookie("https://" + host, cookie + "; domain=" + domain);
    }
}
