/*
 * A WebView that turns cookie acceptance on before every page load, with a static helper that
 * wipes session and persistent cookies through the process-wide CookieManager, so both affect all
 * WebViews.
 */
package com.meizu.mznfcpay.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.meizu.mznfcpay.common.log.Logger;

public class MyWebView extends WebView {
    public MyWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Both removals run asynchronously, and each callback only logs whether any cookie was
     * removed.
     */
    public static void clearCookies() {
        CookieManager instance = CookieManager.getInstance();
        instance.removeSessionCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean removed) {
                Logger.trace("removeSessionCookies " + removed);
            }
        });
        instance.removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean removed) {
                Logger.trace("removeAllCookies " + removed);
            }
        });
    }

    public static void enableCookies() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void loadUrl(String url) {
        Logger.debug("MyWebView", "loadUrl " + url);
        // Runs before super.loadUrl so that cookies are accepted for this request.
        enableCookies();
        super.loadUrl(url);
    }
}
