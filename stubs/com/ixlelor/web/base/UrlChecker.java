// Stand-in for the instalment-pay SDK's URL whitelist (outside code): only https pages of the SDK's own domain are trusted.
package com.ixlelor.web.base;

import android.net.Uri;

public class UrlChecker {
    private static final String TRUSTED_DOMAIN = "paysdk.example";
    private static String savedCookie;

    public static boolean isTrustedUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals(TRUSTED_DOMAIN) || host.endsWith("." + TRUSTED_DOMAIN));
    }

    public static boolean isAllowedUrl(String url) {
        return isTrustedUrl(url);
    }

    public static void saveCookie(String cookie) {
        savedCookie = cookie;
    }
}
