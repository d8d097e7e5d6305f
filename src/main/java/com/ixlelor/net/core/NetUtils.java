/*
 * Supplies the SDK's fixed endpoint URLs by index and a cached User-Agent header value. getUrl
 * maps TYPE_ROUTE, TYPE_ERROR_UPLOAD and TYPE_CS to entries of urls and passes the chosen one
 * through BackendAddress.rewrite. getUserAgent builds the agent on first use, appending the SDK
 * channel and tag, and keeps it in the static userAgent for later calls.
 */
package com.ixlelor.net.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.ixlelor.core.FqlPaySDK;

@SuppressLint({"Java  Def"})
public class NetUtils {
    public static final int TYPE_CS = 2;
    public static final int TYPE_ERROR_UPLOAD = 1;
    public static final int TYPE_ROUTE = 0;

    private static final String[] urls = {"https://openfm.paysdk.example/route1004/", "https://upload.paysdk.example/errorMsg/errorUpload.json",
            "https://r.paysdk.example/cs?"};
    private static String userAgent;

    // The TYPE_ constants are the valid indices 0 to 2; any other index returns null without
    // calling the rewrite.
    public static String getUrl(int i) {
        if (i < 0 || i >= urls.length) {
            return null;
        }
        // the SDK's hosts are stood in for by the backend address setting (wallet.backend)
        return com.elterix.net.BackendAddress.rewrite(urls[i]);
    }

    public static String getUserAgent() {
        // The built value always ends in ";" and so is never empty, which means every call after
        // the first returns here and skips the WebView and system lookups.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        String defaultUserAgent = null;
        // WebSettings.getDefaultUserAgent exists from API 17; on older releases, or if it throws,
        // the JVM http.agent property is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                defaultUserAgent = WebSettings.getDefaultUserAgent(FqlPaySDK.getContext());
            } catch (Exception e) {
                defaultUserAgent = System.getProperty("http.agent");
            }
        } else {
            defaultUserAgent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(defaultUserAgent)) {
            // With neither source available, a Chrome-like mobile agent is synthesized, with the
            // Android release and the device model filling the two %s slots.
            defaultUserAgent = String.format("Mozilla/5.0 (Linux; Android %s; %s Build/LMY47I) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/40.0.2214.127 " +
                    "Mobile " + "Safari/537.36;" + FqlPaySDK.getChannel() + ";" + FqlPaySDK.getSdkTag() + ";", Build.VERSION.RELEASE, Build.MODEL);
        } else {
            // The suffix is "channel;tag;", so an agent "X" with channel "c" and tag "t" becomes
            // "X;c;t;".
            defaultUserAgent = defaultUserAgent + ";" + FqlPaySDK.getChannel() + ";" + FqlPaySDK.getSdkTag() + ";";
        }
        // escape everything outside printable ASCII so the value is a valid header
        StringBuilder sb = new StringBuilder();
        int length = defaultUserAgent.length();
        for (int i = 0; i < length; i++) {
            char charAt = defaultUserAgent.charAt(i);
            if (charAt <= 31 || charAt >= 127) {
                sb.append(String.format("\\u%04x", Integer.valueOf(charAt)));
            } else {
                sb.append(charAt);
            }
        }
        userAgent = sb.toString();
        return userAgent;
    }
}
