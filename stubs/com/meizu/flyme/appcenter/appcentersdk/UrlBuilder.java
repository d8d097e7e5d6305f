// Stand-in for the app-center SDK's deeplink builder com.meizu.flyme.appcenter.appcentersdk.UrlBuilder (the maker's
// SDK, not in the tree): the app store's detail page link (mstore://details) that AppCenterSdkH5.openDeeplink opens and
// reads back (package_name, app_id, source_info); the caller's package travels as "caller".
package com.meizu.flyme.appcenter.appcentersdk;

import android.net.Uri;

public class UrlBuilder {
    public static String buildDetailUrl(String packageName, long appId, String callerPackage, String sourceInfo) {
        Uri.Builder b = new Uri.Builder().scheme("mstore").authority("details")
                .appendQueryParameter("package_name", packageName)
                .appendQueryParameter("app_id", String.valueOf(appId))
                .appendQueryParameter("caller", callerPackage);
        if (sourceInfo != null) {
            b.appendQueryParameter("source_info", sourceInfo);
        }
        return b.build().toString();
    }
}
