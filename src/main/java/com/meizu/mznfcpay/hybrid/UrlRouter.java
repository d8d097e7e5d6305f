/*
 * Stateless helpers a WebView client can call for each link. isNativeScheme and handleNativeScheme
 * handle app screens, isExternalScheme and openExternal hand links to other apps, isInternalUrl
 * recognizes the app's own pages, and getUrl reads a request's URL.
 */
package com.meizu.mznfcpay.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;

import com.meizu.business.config.EnvConfig;

/**
 * Decides where a link in a web page goes: "activity://" links open an app screen, http(s) links
 * stay in the WebView, and any other scheme (tel:, market:, intent:, ...) is handed to the system.
 */
public class UrlRouter {
    private static final String NATIVE_SCHEME = "activity://";

    public static boolean isNativeScheme(String url) {
        // The prefix match is case-sensitive.
        return url != null && url.startsWith(NATIVE_SCHEME);
    }

    /**
     * Opens "activity://class.Name?key=value" as an explicit intent to that app class, with the
     * query as string extras. Returns true when the link was consumed.
     */
    public static boolean handleNativeScheme(Activity activity, String url) {
        if (activity == null) {
            // This returns true even when nothing opens, so the link is consumed rather than
            // loaded in the page.
            return true;
        }
        Uri uri = Uri.parse(url);
        String className = uri.getHost();
        if (TextUtils.isEmpty(className)) {
            return true;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        for (String key : uri.getQueryParameterNames()) {
            // Every value goes in as a String, and a repeated key keeps only its first value.
            intent.putExtra(key, uri.getQueryParameter(key));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // An unknown screen name is dropped.
        }
        return true;
    }

    public static boolean isExternalScheme(String url) {
        if (url == null) {
            return false;
        }
        // A URL with no scheme, such as a relative path, gives a null scheme and counts as not
        // external; "tel:123" counts as external.
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !"http".equals(scheme) && !"https".equals(scheme)
                && !"file".equals(scheme) && !"about".equals(scheme) && !"javascript".equals(scheme);
    }

    /** Hands the link to another app; true when one took it. */
    public static boolean openExternal(Activity activity, String url) {
        if (activity == null || url == null) {
            return false;
        }
        try {
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Clearing the component and selector makes the system resolve the intent by action
            // and data instead of a class the link names.
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A page of the app's own server. */
    public static boolean isInternalUrl(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // Only an exact host match with EnvConfig.DOMAIN counts, so a subdomain is not internal.
        String ownHost = Uri.parse(EnvConfig.DOMAIN).getHost();
        return host != null && host.equals(ownHost);
    }

    public static String getUrl(WebResourceRequest request) {
        // A null request or a null URL gives null.
        return request != null && request.getUrl() != null ? request.getUrl().toString() : null;
    }
}
