/*
 * Builds links to two store web pages, search and app detail, by appending query parameters to
 * fixed base addresses.
 */
package com.meizu.flyme.appcenter.appcentersdk;

import android.text.TextUtils;

public class RequestFactory {
    public static String buildSearchUrl(String kw, int business) {
        StringBuilder sb = new StringBuilder("https://cdn.appstore.example/resources/appStore/browser/views/browser-list.html");
        // The search term and business code go into the query, and the page opens on its search
        // fragment.
        sb.append("?").append("search=").append(kw).append("&business=").append(business).append("#search");
        return sb.toString();
    }

    public static String buildDetailUrl(long appId, String apkName, int business, int autoInstall) {
        StringBuilder sb = new StringBuilder("https://cdn.appstore.example/resources/appStore/browser/views/browser-detail.html");
        sb.append("?").append("_refct=").append(0);
        sb.append("&business=").append(business);
        // Optional parameters are added only when set. Example: (5, null, 2, 0) gives
        // ...?_refct=0&business=2&app_id=5.
        if (appId != 0) {
            sb.append("&app_id=").append(appId);
        }
        if (!TextUtils.isEmpty(apkName)) {
            sb.append("&packageName=").append(apkName);
        }
        if (autoInstall > 0) {
            sb.append("&autoInstall=").append(autoInstall);
        }
        return sb.toString();
    }
}
