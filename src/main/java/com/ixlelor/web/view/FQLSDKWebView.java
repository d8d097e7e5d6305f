/*
 * Hosts the SDK's web pages: the constructor seeds the WebView's cookies from session and device
 * values built by initWebView, then creates the WebJsController and the WebJsBridge that wraps it.
 * initJsBridge installs a WebViewClient that hides the loading helper, lets clientListener decide
 * URL overrides, copies cookies into WebCookieCache and UrlChecker after each page, and reports
 * load, HTTP and SSL errors through ErrorLogger. In debug mode the client also injects a console
 * script that is served from the app assets. initSettingsExtra tags the user agent with the SDK
 * channel and tag.
 */
package com.ixlelor.web.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixlelor.base.ConfigStore;
import com.ixlelor.base.UserInfoStore;
import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.tools.DeviceIdHelper;
import com.ixlelor.web.base.AbstractWebView;
import com.ixlelor.web.base.DestroyListener;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.UrlChecker;
import com.ixlelor.web.base.cookie.WebCookieCache;
import com.ixlelor.web.debug.DebugDialog;

import java.util.HashMap;
import java.util.Map;

public class FQLSDKWebView extends AbstractWebView {

    /**
     * Read in onPageFinished: while it is false, every finished page hides the loading helper.
     */
    private boolean pageLoadHandled = false;
    /**
     * Holds the result of the last shouldOverrideUrlLoading call and is reset to false before each
     * decision.
     */
    private boolean urlHandled = false;

    public FQLSDKWebView(final Context context) {
        this(context, null);
    }

    public FQLSDKWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FQLSDKWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // 设置cookie
        WebCookieCache.getInstance().initCookies(initWebView());
        // jsController is assigned only here, after the cookies are seeded, which is why the
        // client callbacks check it for null; the bridge must be built after it because it takes
        // the controller.
        jsController = new WebJsController(this);
        jsBridge = new WebJsBridge(jsController);
    }


    @Override
    public void getJSMethodWhiteList() {

    }

    @Override
    public void initJsBridge() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                if (url.indexOf(".png") > 0 || url.indexOf(".jpg") > 0) {
                    if (loadingHelper != null) {
                        // 图片开始加载后隐藏加载框
                        loadingHelper.hide();
                    }
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Reset first so that a true left from an earlier URL is not returned when no
                // listener is set; returning false lets the WebView load the URL itself.
                urlHandled = false;

                configJsBridge(url);

                if (clientListener != null) {
                    urlHandled = clientListener.shouldOverrideUrl(view, url);
                }

                return urlHandled;
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (jsController != null) {
                    jsController.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                CookieManager cookieManager = CookieManager.getInstance();

                // 保存当前cookie
                WebCookieCache.getInstance().syncCookie(context.getApplicationContext(), url, cookieManager.getCookie(url));

                // 调使用页面回调
                if (clientListener != null) {
                    clientListener.onPageFinished(view, url);
                }

                // Only trusted URLs become currentUrl and have their cookies saved, so an
                // untrusted page never replaces either of them.
                if (UrlChecker.isTrustedUrl(url)) {
                    currentUrl = url;
                    UrlChecker.saveCookie(cookieManager.getCookie(url));
                }

                if (!pageLoadHandled) {
                    if (loadingHelper != null) {
                        loadingHelper.hide();
                    }
                }

                // Appends a script tag whose relative src resolves against the page;
                // shouldInterceptRequest answers that request from the assets.
                if (DebugDialog.isDebugMode()) {
                    loadUrl("javascript:var VCSCRIPT=document.createElement('script');VCSCRIPT.src='vconsole.min.js';document.body.appendChild(VCSCRIPT);");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // WebViewClient error codes are negative, so subtracting keeps the reported code
                // above the base: ERROR_HOST_LOOKUP (-2) gives 90040002.
                ErrorLogger.reportError(true, 90040000 - errorCode, "ReceivedError description:" + description + " failingUrl:" + failingUrl, 0);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Two-step debug loader: the vconsole.min request is served from the assets and,
                // 150 ms later, a tag for fql_custom_vconsole.js is appended. That request is
                // served the same way and, 150 ms later, creates the VConsole and calls
                // loadPlugin. Any exception, such as a missing asset, falls through to the default
                // handling.
                if (DebugDialog.isDebugMode() && !TextUtils.isEmpty(url)) {
                    try {
                        if (url.contains("vconsole.min")) {
                            getHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadUrl("javascript:var VCSCRIPT=document.createElement('script');VCSCRIPT.src='fql_custom_vconsole.js';document.body.appendChild(VCSCRIPT)");
                                }
                            }, 150);
                            return new WebResourceResponse("application/x-javascript", "UTF-8", getResources().getAssets().open("vconsole.min.js"));
                        } else if (url.contains("fql_custom_vconsole")) {
                            getHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    loadUrl("javascript:var vConsole = new VConsole();loadPlugin(); ");
                                }
                            }, 150);
                            return new WebResourceResponse("application/x-javascript", "UTF-8", getResources().getAssets().open("fql_custom_vconsole.js"));
                        }
                    } catch (Exception e) {

                    }

                }

                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // WebResourceRequest and these response getters need API 21, so older devices skip
                // the report but still reach the super call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // This uses the same offset scheme with the HTTP status, so a 404 is reported
                    // as 90039596.
                    ErrorLogger.reportError(true, 90040000 - errorResponse.getStatusCode(), "ReceivedHttpError description:" + errorResponse.getReasonPhrase() + " failingUrl:" + request.getUrl(), 0);

                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancel runs before the report, and the report carries the bare base code
                // 90040000 with no offset, unlike the other error callbacks.
                handler.cancel(); // 拒绝证书有误的页面
                ErrorLogger.reportError(true, 90040000, "ReceivedSslError", 0);
                super.onReceivedSslError(view, handler, error);
            }
        });
    }

    @Override
    public void initSettingsExtra() {
        WebSettings webSettings = webView.getSettings();
        // Appends the channel and the SDK tag, each followed by a semicolon, so an agent UA
        // becomes UA;<channel>;<tag>;.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + ";" + FqlPaySDK.getChannel() + ";" + FqlPaySDK.getSdkTag() + ";");
    }

    @Override
    public Map<String, String> getReferMap() {
        return null;
    }

    @Override
    public void setOnActivityLifeCycle(DestroyListener destroyListener) {

        // The listener is registered only when the view sits in a WebViewSDKActivity; with any
        // other host it is dropped and no lifecycle events arrive.
        if (getContext() instanceof WebViewSDKActivity) {
            // 监听页面生命周期
            ((WebViewSDKActivity) getContext()).setLifeCycleListener(destroyListener);
        }
    }

    /**
     * Builds the cookie name-to-value map for the constructor: the DeviceIdHelper id fills _SUTC,
     * mc and fs_tag, mid comes from ConfigStore, and the token and session come from
     * UserInfoStore.
     */
    public Map<String, String> initWebView() {

        Map<String, String> map = new HashMap<>(10);

        try {
            String imei = DeviceIdHelper.getDeviceId(getContext());
            String mid = ConfigStore.getInstance().getImei();

            map.put("www_token_id", UserInfoStore.getInstance().getTokenId());
            map.put("session", UserInfoStore.getInstance().getSessionId());
            map.put("_SUTC", imei);
            map.put("_DC", "" + FqlPaySDK.getProductId());
            map.put("os", "Android");
            map.put("mc", imei);
            map.put("fs_tag", imei);
            map.put("pt", "Android");
            map.put("mid", mid);
        } catch (Exception e) {
            ErrorLogger.reportException(90041017, e, 0);
        }

        return map;
    }

}
