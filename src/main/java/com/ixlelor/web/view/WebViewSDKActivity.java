package com.ixlelor.web.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ixlelor.base.BaseActivity;
import com.ixlelor.base.UrlHistory;
import com.ixlelor.web.base.AbstractWebView;
import com.ixlelor.web.base.DestroyListener;
import com.ixlelor.web.base.ErrorLogger;
import com.ixlelor.web.base.LoadingStateListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewSDKActivity extends BaseActivity implements LoadingStateListener {

    public  static final String SCHEMA_POP_PREFIX = "http://m.mall.shop.example/schema/pop/";
    /**
     * Prefix-matched against currentUrl in onKeyDown, so back on the login page finishes the
     * activity instead of navigating.
     */
    public static final String LOGIN_URL = "http://mall.m.shop.example/login.html";
    /**
     * Intent extra key for the page URL, read once in initViews.
     */
    public static final String URL_KEY = "url";

    // =========================================================================
    // Fields
    // =========================================================================

    public FQLSDKWebView webView;

    // =========================================================================
    // Variables
    // =========================================================================

    protected String url;

    /**
     * Last URL seen by shouldOverrideUrl or loadUrl; only the back-key login check reads it.
     */
    private String currentUrl;
    private String callbackName;
    /**
     * Set by setBackCallback and cleared on each new navigation, so a callback registered by one
     * page never intercepts back presses on the next.
     */
    private boolean hasCallback = false;
    /**
     * Keeps the first onResume, which follows onCreate, from calling the H5 resume callback before
     * the page exists.
     */
    private boolean firstResume = true;
    /**
     * Stays null until buildResultJson runs, so earlier status callbacks receive the literal
     * argument null.
     */
    private String resultJson;
    private DestroyListener lifeCycleListener;


    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The view must exist before initViews and startLoading, which both use it.
        webView = new FQLSDKWebView(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(webView);

        // initViews sets url, so it must run before startLoading.
        initViews();

        // 初始化请求
        startLoading();
    }

    public void setLifeCycleListener(DestroyListener lifeCycleListener) {
        this.lifeCycleListener = lifeCycleListener;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Records the launch URL, not currentUrl, so in-page navigation does not change what is
        // stored.
        UrlHistory.getInstance().setCurrentUrl(url);

        if (lifeCycleListener != null) {
            lifeCycleListener.onResume();
        }

        // 第一次进入页面返回不调h5方法
        if(!firstResume) {
            //通知H5页面恢复
            webView.loadUrl("javascript:window.FQL_JSBridge_Cb_PageStatus_OnResume&&FQL_JSBridge_Cb_PageStatus_OnResume(" + resultJson + ");");
        }
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (lifeCycleListener != null) {
            lifeCycleListener.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Uses the window.X&&X(...) guard so pages that do not define the function raise no script
        // error.
        webView.loadUrl("javascript:window.FQL_JSBridge_Cb_PageStatus_OnStop&&FQL_JSBridge_Cb_PageStatus_OnStop(" + resultJson + ");");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the field lets the null checks in onProgressChanged, loadUrl and the result
        // handlers skip work after destruction.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

    }

    /**
     * 初始化View
     */
    protected void initViews() {
        setTitle("...");

        // Falls back to an empty string when the intent has no url extra, so url is never null.
        url = getStringExtra(URL_KEY, "");

        initClientListener();

        webView.setListener(this);
        webView.setLoadingType(AbstractWebView.LoadingType.PROGRESS_BAR);

        // 设置返回按钮
        setReturnClickListener(new android.view.View.OnClickListener() {
            public void onClick(final View v) {
                // 如果有自定义回调，优先使用回调处理
                if (!invokeBackCallback()) {
                    // 如果没有回调，自己finish页面
                    finish();
                }
            }
        });



    }

    /**
     * 添加WebView事件监听器
     */
    private void initClientListener() {

        webView.setClientListener(new AbstractWebView.ClientListener() {
            @Override
            public boolean shouldOverrideUrl(final WebView view, final String url) {

                // Every intercepted navigation drops the back callback and records the target URL
                // before any scheme check.
                hasCallback = false;
                currentUrl = url;

                if (!TextUtils.isEmpty(url)
                        && (url.startsWith("ixlelor://") || url.startsWith("weixin://"))) {
                    // startActivity is deferred onto the view's message queue while true is
                    // returned at once. A failure, such as no app handling the scheme, is reported
                    // to ErrorLogger instead of being thrown.
                    view.post(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Throwable th) {
                                ErrorLogger.reportException(90040000, th, 0);
                            }
                        }
                    });
                    return true;
                } else {
                    // Other URLs, including empty ones, are left for the view to load.
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Web内容改变时修改标题

                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (webView != null) {
                    webView.setProgress(newProgress);
                }
            }
        });

    }

    private void startLoading() {

        webView.refresh();
        webView.loadUrl(url); // 加载链接
    }

    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }
        // A javascript: URL runs script in the current page instead of navigating, so it keeps any
        // registered back callback.
        if (!url.startsWith("javascript:")) {
            hasCallback = false;
        }

        webView.loadUrl(url);
        currentUrl = this.url;
    }

    /**
     * 设置返回按钮回调。
     *
     * @param isFqlToH5     是否需要H5监听返回按钮
     * @param callbackName
     */
    public void setBackCallback(boolean isFqlToH5, String callbackName) {
        // isFqlToH5 alone does not enable the callback: invokeBackCallback also requires a
        // non-empty callbackName.
        this.hasCallback = isFqlToH5;
        this.callbackName = callbackName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (webView != null) {
            webView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 如果有自定义回调，优先使用回调处理
                if (invokeBackCallback()) {
                    return true;
                }

                if (!TextUtils.isEmpty(currentUrl) && !TextUtils.isEmpty(LOGIN_URL) && (currentUrl.startsWith(LOGIN_URL) || LOGIN_URL.startsWith(currentUrl))) {
                    finish(); // 退出Activity
                    return true;
                }

                // 如果没有回调，自己处理按钮事件。
                if (webView != null && webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                    // Called after each history step back.
                    webView.disableFullscreen();
                    return true;
                }
        }

        // Reached by non-back keys, and by back when there is no callback, no login match and no
        // history.
        return super.onKeyDown(keyCode, event); // 退出Activity
    }

    /**
     * 加载页面并生成页面状态回调参数
     */
    @Override
    public void buildResultJson() {

        // 加载h5
        loadUrl(url);

        JSONObject object = new JSONObject();
        try {
            object.put("url", url);
            object.put("retmsg", "success");
            object.put("retcode", "0");
        } catch (JSONException e) {
            ErrorLogger.reportException(90040000, e,0);
        }
        // Saved for the onResume and onStop page-status calls.
        resultJson = object.toString();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (webView != null) {
            webView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 执行回调函数
     *
     * @return 是否已执行回调
     */
    private boolean invokeBackCallback() {
        // With callbackName "goBack" this runs "javascript:goBack()" and reports the press as
        // handled, whatever page is showing.
        if (hasCallback && !TextUtils.isEmpty(callbackName)) {
            // 有回调就执行了再说，不用判断当前页面。
            webView.loadUrl("javascript:" + callbackName + "()");
            return true;
        }

        return false;
    }

    // ================================= 辅助方法 ===============================

    @Override
    protected String getStringExtra(String key, String defaultValue) {

        String value = null;

        // Reads from the extras bundle and returns defaultValue when the bundle or the key is
        // missing or the stored value is null.
        if (getIntent().getExtras() != null) {
            value = getIntent().getExtras().getString(key);
        }

        return value != null ? value : defaultValue;
    }
}
