package com.meizu.mznfcpay.hybrid.js;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONObject;

import jslog.JsLogger;

/**
 * Base of the objects a web page calls through the JS bridge. A result goes back to the page by
 * running one of its JS functions with the result as argument, on the main thread (the page's
 * calls arrive on the WebView's bridge thread). After destroy() results are dropped.
 */
public abstract class BaseJsApis {

    protected Context mContext;
    private WebView mWebView;

    public BaseJsApis(Activity activity, WebView webView) {
        mContext = activity;
        mWebView = webView;
    }

    /** The service the page belongs to, as shown in the logs. */
    public abstract String getServiceName();

    /** The JS call that hands jsFunParam to the page's function jsFunName. */
    public String packJsCallbackScript(String jsFunName, String jsFunParam) {
        // JSONObject.quote turns the result into a quoted JS string literal with quotes,
        // backslashes and control characters escaped, so result text cannot end the argument
        // early.
        return jsFunName + "(" + JSONObject.quote(jsFunParam) + ")";
    }

    /** Hands result to the page's JS function jsFunName; nothing happens without a function name. */
    public void callback(String result, String jsFunName) {
        // A local copy, so a destroy() after the check cannot null the view this method posts to.
        final WebView webView = mWebView;
        if (webView == null || TextUtils.isEmpty(jsFunName)) {
            return;
        }
        final String script = packJsCallbackScript(jsFunName, result);
        JsLogger.debug(getServiceName(), "callback " + jsFunName);
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because destroy() may have run after the post;
                // the result is then dropped.
                if (mWebView != null) {
                    mWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    public void destroy() {
        mWebView = null;
    }
}
