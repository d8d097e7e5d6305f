/*
 * Wraps an Android WebView inside a RelativeLayout and gives subclasses a base for an in-app H5
 * page. The constructor inflates the layout, builds the WebView, applies settings, installs a
 * chrome client and lets the subclass set up its JS bridge. Every non-script load goes through
 * loadUrl, which checks the network, attaches or removes the FQL_JSBridge interface by URL
 * allow-list, and pushes cached cookies into CookieManager before loading. Activity and permission
 * results are dispatched to the WebAction that jsController holds under the same request code.
 * Fullscreen video swaps the WebView for videoContainer, and destroy tears the WebView down;
 * refresh rebuilds it.
 */
package com.ixlelor.web.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixlelor.base.SdkLogger;
import com.ixlelor.fql_pay.R;
import com.ixlelor.web.base.cookie.CookieUtils;
import com.ixlelor.web.base.cookie.WebCookieCache;
import com.ixlelor.web.jsbridge.FileChooserEvent;

import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the allow-list setup, the bridge, extra settings, referrer headers and
 * lifecycle registration. These abstract methods are called from the constructor path, so
 * overrides run before the subclass's own field initializers and must not rely on them.
 */
public abstract class AbstractWebView extends RelativeLayout {

    protected static final String TAG = "AbstractWebView";
    /**
     * Created in initWebView and set to null by destroy; refresh recreates it when null, and
     * canGoBack and getWebSetting check for null.
     */
    protected WebView webView;
    /**
     * Optional; every method that uses it checks for null, so without one the error, loading and
     * finish calls do nothing.
     */
    protected LoadingHelper loadingHelper;
    /**
     * Chooses refresh behaviour: PROGRESS_BAR asks loadingHelper to show loading or reloads
     * directly, while ANIM only asks loadingHelper to show refreshing.
     */
    private LoadingType loadingType = LoadingType.PROGRESS_BAR;
    /**
     * Receives the title and progress events forwarded by ChromeClient; may be null.
     */
    protected ClientListener clientListener;
    /**
     * Holds the result of inflating into this view, which is this view itself because the layout
     * is attached on inflation.
     */
    private ViewGroup layoutRoot;
    /**
     * Holds the custom view during fullscreen video; shown in onShowCustomView and hidden in
     * onHideCustomView.
     */
    private FrameLayout videoContainer;

    /**
     * 获取当前的url
     */
    public String currentUrl = "";
    /**
     * 收集主动调用H5的log日志,方便故障排查问题
     */
    public static final String CALL_H5_TYPE = "TYPE_CALL_H5";

    /**
     * Stays null when the view is built in the layout editor; the cookie and fullscreen code read
     * it, and the video handlers cast it to Activity.
     */
    protected Context context;

    /**
     * Holds the WebAction map that handleActivityResult and onRequestPermissionsResult dispatch
     * through, and receives resume and pause from the lifecycle listener.
     */
    public JsController jsController;
    /**
     *  cookie 过期一个月
     */
    private static final long COOKIE_EXPIRE_MILLIS = 30 * 24 * 3600 * 1000L;
    /**
     * Passed as the URL argument to CookieManager.setCookie; each cookie string also carries its
     * own dot-prefixed domain attribute.
     */
    private static final String COOKIE_DOMAIN = "paysdk.example";

    /**
     * Built in initLifeCycleListener and handed to setOnActivityLifeCycle from initView.
     */
    private DestroyListener lifeCycleListener;
    /**
     * Exposed to page scripts under the name FQL_JSBridge, but only while the URL being loaded
     * passes UrlChecker.
     */
    protected JsBridge jsBridge;
    /**
     * Found in the inflated layout; setProgress makes it visible on first use.
     */
    private WebviewProgress progressBar;
    /**
     * Remembers a client passed to setWebChromeClient; a null argument leaves it unchanged.
     */
    private WebChromeClient chromeClient;

    public AbstractWebView(Context context) {
        this(context, null);
    }

    public AbstractWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor no WebView is created and context stays null, so the preview shows
        // only the bare layout.
        if (!isInEditMode()) {
            this.context = context;
            initView();
        }
    }

    protected void initView() {
        //初始化布局
        layoutRoot = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.ixlelor_custom_webview_layout, this);
        //进度条
        progressBar = (WebviewProgress)layoutRoot.findViewById(R.id.mPbWebViewProgress);
        //视频容器
        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);
        // initLifeCycleListener must run first, because setOnActivityLifeCycle is given the field
        // it fills.
        initLifeCycleListener();
        setOnActivityLifeCycle(lifeCycleListener);
        // Runs after the layout is inflated, because it inserts the WebView beneath the inflated
        // progress bar and video container.
        initWebView();
    }

    /**
     * 初始加载的时候就设置相关webview 属性
     */
    private void initWebView() {
        webView = new WebView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index 0 makes the WebView the first child, so later children such as the progress bar
        // draw over it.
        addView(webView, 0, layoutParams);

        //js方法初始化
        getJSMethodWhiteList();
        // Settings are applied after the subclass allow-list call and before the chrome client and
        // bridge are set up; initSettingsExtra runs at its end.
        initWebSettings();

        setWebChromeClient(this.chromeClient);
        //防止长按保存图片到本地
        webView.setLongClickable(false);

        // Opaque light grey background shown behind the page before its content paints.
        webView.setBackgroundColor(0xFFF3F3F3);
        // ChromeClient is installed directly, not through setWebChromeClient, so the chromeClient
        // field is not updated by this call.
        initChromeClient();
        // The subclass creates jsBridge here; it reaches the page only later, through
        // configJsBridge, when a URL passes UrlChecker.
        initJsBridge();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Forwards downloads to onDownloadStart2, which ignores them unless a subclass
                // overrides it.
                onDownloadStart2(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        //设置cookie同步
        syncCookies();
    }

    /**
     * 设置加载状态处理类
     */
    public void setLoadingHelper(LoadingHelper loadingHelper) {
        // finishLoading, showError, setListener and refresh all route through this helper.
        this.loadingHelper = loadingHelper;
        if (loadingHelper instanceof View) {
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * 初始化js方法白名单
     */
    public abstract void getJSMethodWhiteList();

    /**
     * 初始化jsbridge
     */
    public abstract void initJsBridge();

    /**
     * 网页加载完成
     */
    public void finishLoading() {
        if (this.loadingHelper != null) {
            this.loadingHelper.onLoadingFinished();
        }
    }

    public void goBack() {
        // The back/forward list is a snapshot; the entry one before the current index is the page
        // goBack will land on.
        WebBackForwardList history = webView.copyBackForwardList();
        int index = history.getCurrentIndex() - 1;
        // At index 0 the computed index is -1, so there is no earlier entry and the bridge
        // configuration is left unchanged.
        if (index >= 0) {
            WebHistoryItem item = history.getItemAtIndex(index);
            if (item != null && item.getUrl() != null) {
                // The bridge is attached or removed for the destination URL before navigating, so
                // a page that fails UrlChecker does not see FQL_JSBridge after going back; an
                // allowed URL also becomes currentUrl.
                configJsBridge(item.getUrl());
            }
        }
        webView.goBack();
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Empty hook called from the download listener; subclasses override it to handle downloads.
     */
    public void onDownloadStart2(String url, String userAgent, String contentDisposition, String mimetype, long contentLength){}

    public void clearHistory() {
        webView.clearHistory();
    }

    /**
     * Returns false once destroy has cleared webView.
     */
    public final boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    /**
     * Returns null after destroy.
     */
    protected WebSettings getWebSetting() {
        return webView != null ? webView.getSettings() : null;
    }

    public abstract void setOnActivityLifeCycle(DestroyListener lifeCycleListener);

    /**
     * 获取 referMap
     */
    public abstract Map<String, String> getReferMap();

    /**
     * Without a helper the listener is dropped.
     */
    public void setListener(LoadingStateListener listener) {
        if (loadingHelper != null) {
            loadingHelper.setListener(listener);
        }
    }

    /**
     * Only a host that implements WebHost is told; other contexts get nothing.
     */
    private void notifyError(int errorCode, String message) {
        Context context = getContext();
        if (context instanceof WebHost) {
            ((WebHost) context).onError(errorCode, message);
        }
    }

    /**
     * Needs the progress bar from the inflated layout; percent is passed through unchanged.
     */
    public void setProgress(int percent) {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setWebProgress(percent);
    }

    @SuppressLint("NewApi")
    public void loadUrl(String url){
        // Empty URLs and a destroyed view are ignored silently.
        if (TextUtils.isEmpty(url) || webView ==null) {
            return;
        }
        // Offline, nothing is loaded and the helper shows the network error page with
        // NETWORK_ERROR_CODE, 1007.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            //如果是js协议就直接调用
            if (!url.startsWith("javascript")){
                //addJavascriptInterface 方法加入安全校验
                configJsBridge(url);
                // Set even when configJsBridge rejected the URL, so currentUrl tracks the last
                // non-script URL loaded through this method.
                this.currentUrl = url;
                // Cookies are pushed before each page load so the request carries the current
                // cached values.
                syncCookies();
                if (!url.contains("http://") && !url.contains("https://")) {
                    SdkLogger.reportError(true, 90040001, "webview url don't have http head! url=" + url,0);
                }
            }
            // Script URLs skip the bridge, currentUrl and cookie steps and come straight here; the
            // subclass referrer map is sent as extra headers.
            webView.loadUrl(url, getReferMap());
            SdkLogger.warn(CALL_H5_TYPE, url);
        } else {
            showError("网络连到火星上去了", NETWORK_ERROR_CODE);
        }
    }

    /**
     * 执行js脚本
     * @param script
     * @param callback
     */
    public void evaluateJs(final String script, final ValueCallback<String> callback){
        // Before KITKAT there is no evaluateJavascript, so the script runs as a javascript: URL
        // and callback is never called.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            if(webView != null) webView.loadUrl("javascript:" + script);
        }else{
            if(webView != null) webView.evaluateJavascript(script, callback);
        }
    }


    /**
     * 同步cookie到WebView
     */
    public void syncCookies() {
        // CookieManager is a process-wide singleton, so the cookies written here apply to every
        // WebView in the app; the sync manager is flushed at the end.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        try {
            // This inner try keeps a failure here from skipping the cookie writes below.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
            } catch (Exception e) {
                SdkLogger.reportThrowable(90040000, e,0);
            }

            Date date = new Date();
            // 30 * 24 * 3600 * 1000L is 2,592,000,000 ms, thirty days; the long factor makes the
            // product long, which matters because the value exceeds Integer.MAX_VALUE.
            date.setTime(System.currentTimeMillis() + COOKIE_EXPIRE_MILLIS);

            String expires = date.toGMTString();
            // Attribute suffix shared by every cookie: path /, the dot-prefixed domain so
            // subdomains match, and the thirty-day expiry in GMT form.
            String cookieSettingStr = "; path=/; domain=.paysdk.example;expires="
                    + expires;

            //缓存中的cookie需要进行编码
            Map<String, String> cookies = WebCookieCache.getInstance()
                    .getCookies();
            // Cache values are URL-encoded before writing; key a with value x y becomes a=x+y
            // followed by the suffix.
            if (cookies != null && cookies.size() > 0) {
                for (Map.Entry<String, String> entry : cookies.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    setCookieValue(cookieManager, key, value, cookieSettingStr,
                            true);
                }
            }

            //CookieUtils 中获取的cookie不进行编码
            List<HttpCookie> httpCookies = new CookieUtils(
                    context.getApplicationContext()).get(new URI(
                    "http://paysdk.example"));
            if (httpCookies != null && httpCookies.size() > 0) {
                for (int i = 0; i < httpCookies.size(); i++) {
                    HttpCookie cookie = httpCookies.get(i);
                    String key = cookie.getName();
                    String value = cookie.getValue();
                    setCookieValue(cookieManager, key, value, cookieSettingStr,
                            false);
                }
            }
        } catch (Exception e1) {
            // An exception from URI parsing, encoding or any write stops the remaining cookies;
            // those already written stay.
            SdkLogger.reportThrowable(90040000, e1,0);
        } finally {
            try {
                // Sync runs in finally so cookies written before a failure are still flushed.
                cookieSyncManager.sync();
            } catch (Exception e) {
            	SdkLogger.reportThrowable(90040000, e,0);
            }
        }
    }

    /**
     * 设置cookie
     * @param cookieManager
     * @param key
     * @param value
     * @param cookieSettingStr
     * @param needEncode
     * @throws Exception
     */
    private void setCookieValue(CookieManager cookieManager, String key,
                                String value, String cookieSettingStr, boolean needEncode)
            throws Exception {
        // Empty or null keys are skipped; a null value is written as empty, so key k gives k= plus
        // the suffix.
        if (cookieManager != null && !TextUtils.isEmpty(key)) {
            if (value == null) {
                value = "";
            }
            StringBuilder cookeStr = new StringBuilder();
            if (needEncode) {
                cookeStr.append(key).append("=").append(URLEncoder.encode(value,
                        "UTF-8")).append(cookieSettingStr);
            } else {
                cookeStr.append(key).append("=").append(value).append(
                        cookieSettingStr);
            }

            // Only the key is logged, not the value.
            SdkLogger.info("webview cookie----->", key);
            cookieManager.setCookie(COOKIE_DOMAIN, cookeStr.toString());
        }
    }

    protected void configJsBridge(String url) {
        // Script URLs leave the current bridge state alone.
        if(!url.startsWith("javascript:")){
            // Allowed URLs get the bridge and become currentUrl; any other URL has the interface
            // removed, so its page cannot call it.
            if(UrlChecker.isAllowedUrl(url)){
                this.currentUrl = url;
                webView.addJavascriptInterface(jsBridge, "FQL_JSBridge");
            }else{
                //不在白名单中的url就移除javascriptInterface
                webView.removeJavascriptInterface("FQL_JSBridge");
            }
        }
    }

    /**
     * 设置cookie, 七天后过期
     */
    public void setCookie(String cookie) {
        // 604800000 ms is 7 * 24 * 3600 * 1000, seven days, unlike the thirty days used by
        // syncCookies.
        String expires = new Date(System.currentTimeMillis() + 604800000L).toGMTString();
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
        } catch (Exception e) {
            SdkLogger.reportThrowable(90040000, e,0);
        }
        // The caller supplies only name=value, because path, domain and expiry are appended here.
        cookieManager.setCookie(COOKIE_DOMAIN, cookie + "; path=/; domain=.paysdk.example;expires=" + expires);
        // Flushed right after the single write.
        cookieSyncManager.sync();
    }


    public void setWebChromeClient(WebChromeClient chromeClient) {
        // Null is ignored, so the client already installed stays in place.
        if (chromeClient != null) {
            this.chromeClient = chromeClient;
            webView.setWebChromeClient(chromeClient);
        }
    }

    /**
     * 初始化 @{@link WebSettings}
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);//打开localStorage 类似cookie H5可将访问过的内容存储下来用于再次访问

        webSettings.setAppCacheEnabled(true);//启用H5离线缓存

        webSettings.setSavePassword(false);//不保存密码
        webSettings.setSaveFormData(false);//不保存表单数据

        webSettings.setDatabaseEnabled(true);//打开数据库,用于H5 web数据库
        webSettings.setSupportZoom(true); // 支持缩放，默认为true。
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 on, pages loaded from file URLs may not read other files or other
            // origins.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        //添加js,否则js无法执行
        //noinspection all
        webSettings.setJavaScriptEnabled(true);
        // Runs right after JavaScript is enabled, before any page loads.
        removeUnsafeJavascript(webView);
        String cacheDirPath = webView.getContext().getApplicationContext().getCacheDir().getAbsolutePath();
        // The app cache goes into the app's own cache directory.
        webSettings.setAppCachePath(cacheDirPath);
        //WebView调试
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only for debug builds or the daily
            // environment.
            if ( SdkLogger.isDebug() || "daily".equals(SdkLogger.getEnv())){
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setTransitionGroup(true);
            //5.0以上 开启混合模式加载内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Called last so subclass settings override anything set above.
        initSettingsExtra();
    }


    /**
     * 扩展设置项
     */
    public abstract void initSettingsExtra();

    /**
    * Webview添加javascriptInterface接口可能存在漏洞，出现远程代码执行等问题
    */
    @SuppressWarnings("deprecation")
    private void removeUnsafeJavascript(WebView webView) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                // Below code is for remove WebView vulnerabilities for Android Platform
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Only API levels 11 through 16 reach these removals.
                    webView.removeJavascriptInterface("searchBoxJavaBridge_");
                    webView.removeJavascriptInterface("accessibility");
                    webView.removeJavascriptInterface("accessibilityTraversal");
                }
            }
        } catch (Throwable tr) {
        	// Any failure, including a missing method, is logged and does not stop settings setup.
        	SdkLogger.errorWithThrowable("PaySDK-WebView","removeUnsafeJavascript", tr);
        }
    }

    /**
     * 初始化@{@link WebChromeClient}
     */
    private void initChromeClient() {
        // Page title, progress, file chooser and fullscreen video all go through ChromeClient from
        // here on.
        webView.setWebChromeClient(new ChromeClient());
    }


    /**
     * 显示自定义错误页面
     */
    public void showError(String errorMsg, int tag) {
        if (loadingHelper != null) {
            // tag is the error code, for example NETWORK_ERROR_CODE when offline.
            loadingHelper.showError(errorMsg, tag);
        }
    }

    /**
     * 设置loading的类型
     * @param loadingType
     */
    public void setLoadingType(LoadingType loadingType) {
        // Read only by refresh.
        this.loadingType = loadingType;
    }

    /**
     *
     * 刷新
     */
    public void refresh() {
        if (webView == null) {
            // After destroy the WebView is rebuilt with full settings, a fresh chrome client and
            // bridge set-up.
            initWebView();
        }
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            if (loadingType == LoadingType.PROGRESS_BAR) {
                if (loadingHelper != null) {
                    // In progress-bar mode the helper's loading view is hidden and showLoading
                    // takes over; without a helper the page reloads directly.
                    loadingHelper.setLoadingVisibility(View.GONE);
                    loadingHelper.showLoading();
                } else {
                    webView.reload();
                }
            } else {
                if (loadingHelper != null) {
                    // In ANIM mode nothing happens without a helper.
                    loadingHelper.showRefreshing();
                }
            }
        } else {
            // A WebHost host receives code 1, and the helper shows the 1007 network error page.
            notifyError(1, "网络加载失败");
            showError("网络连到火星上去了", NETWORK_ERROR_CODE);
        }
    }

    /**
     * 销毁WebView
     */
    public void destroy() {
        if(jsController != null) {
            // Released before the bridge and WebView references are dropped.
            jsController.release();
        }
        if(jsBridge != null){
            jsBridge = null;
        }
        layoutRoot = null;
        loadingHelper = null;
        WebView wv = webView;
        try {
            if (wv != null) {
                // The WebView is detached from this layout before it is destroyed.
                removeView(webView);
                setWebChromeClient(null);

                try {
                    // Guarded on its own so a failure here still lets destroy finish.
                    wv.setWebViewClient(null);
                } catch (Exception e) {
                    SdkLogger.reportThrowable(90040000, e,0);
                }
                webView.setTag(null);
                webView.clearHistory();
                webView.removeAllViews();
                webView.clearView();
                // Afterwards webView is null, so canGoBack returns false and refresh rebuilds it;
                // methods that use webView without a check must not be called.
                webView.destroy();
                webView = null;
                removeAllViews();
            }
        } catch (Exception e) {
            SdkLogger.reportThrowable(90040000, e,0);
        }
    }

    public String getOriginalUrl() {
        // Needs a live WebView, since webView is not null-checked here.
        return webView.getOriginalUrl();
    }

    /**
     * 回调类型
     */
    public interface ClientListener {
        /**
         * ChromeClient in this class calls only onProgressChanged and onReceivedTitle.
         */
        void onProgressChanged(WebView view, int newProgress);
        boolean shouldOverrideUrl(WebView view, String url);
        void onReceivedTitle(WebView webView, String title);
        void onPageFinished(WebView view, String url);
    }
    /**
     * 加载动画类型
     */
    public enum LoadingType {
        /**
         * 进度
         */
        PROGRESS_BAR,

        /**
         * 动画
         */
        ANIM
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // jsController must be set, because it is used without a null check; actions are keyed by
        // request code.
        SparseArray<WebAction> actions = jsController.getActions();
        boolean flag = false;
        if (actions != null) {
            WebAction cameraAction = actions.get(requestCode);
            if (cameraAction != null) {
                cameraAction.onActivityResult(requestCode, resultCode, data);
                // File chooser events stay registered after a result; every other action is
                // removed once handled.
                if (!(cameraAction instanceof FileChooserEvent)) { //非File
                    actions.remove(requestCode);
                }
                flag = true;
            }
        }
        // True tells the caller the result was consumed by a WebAction.
        return flag;
    }

    /**
     * @param requestCode   requestCode
     * @param permissions   permissions
     * @param grantResults  grantResults
     * @return boolean 是否接受结果
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Same lookup and removal rule as handleActivityResult, applied to permission results.
        SparseArray<WebAction> actions = jsController.getActions();
        boolean flag = false;
        if (actions != null) {
            WebAction cameraAction = actions.get(requestCode);
            if (cameraAction != null) {
                cameraAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                if (!(cameraAction instanceof FileChooserEvent)) { //非File
                    actions.remove(requestCode);
                }
                flag = true;
            }
        }
        return flag;
    }

    /**
     * @return 获取命令调度器 JsController
     */
    public JsController getJsController() {
        return jsController;
    }

    public void setClientListener(ClientListener clientListener) {
        this.clientListener = clientListener;
    }

    /**
     * Forwards title and progress to clientListener, opens file choosers and hosts fullscreen
     * video.
     */
    class ChromeClient extends WebChromeClient {

        // 文件选择回调
        @SuppressWarnings({"JavadocReference", "unused", "deprecation"})
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Older WebView builds call these openFileChooser variants by name; all three end in
            // the two-argument form.
            openFileChooser(uploadMsg, "");
        }

        @SuppressWarnings({"JavadocReference", "unused", "deprecation"})
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            // A new FileChooserEvent is made per request with jsController and the default mode;
            // no FileChooserParams exist on this path.
            FileChooserEvent event = new FileChooserEvent(jsController, WebAction.MODE_DEFAULT);
            event.openChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // capture is dropped.
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            FileChooserEvent event = new FileChooserEvent(jsController, WebAction.MODE_DEFAULT);
            event.openChooser(uploadMsg, "", fileChooserParams);
            // Returning true tells WebView the app owns uploadMsg and will answer it.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Forwarded only when a listener is set.
            if(AbstractWebView.this.clientListener != null){
                AbstractWebView.this.clientListener.onReceivedTitle(webView, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if(AbstractWebView.this.clientListener != null){
                AbstractWebView.this.clientListener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // The page is hidden while the full-screen view fills videoContainer.
            webView.setVisibility(View.GONE);
            videoContainer.addView(view);
            videoContainer.setVisibility(View.VISIBLE);
            // context must be an Activity here, or the cast throws.
            Activity activity = (Activity) context;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // A WebHost host is passed false on entering fullscreen and true on leaving it.
            if(context instanceof WebHost){
                ((WebHost)context).setFullScreen(false);
            }
            // The window fullscreen flag is set after the orientation change.
            enableFullscreen();
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            Activity activity = (Activity) context;
            // Orientation returns to the user's setting, not to whatever it was before.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            disableFullscreen();
            if(context instanceof WebHost){
                ((WebHost)context).setFullScreen(true);
            }
            webView.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 取消activity的全屏效果 不再全屏
     */
    public  void disableFullscreen() {
        if(context instanceof Activity) {
            //取消设置Window显示模式为全屏
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            // Clears only the fullscreen bit; with FLAG_FULLSCREEN 0x400, flags 0x480 become 0x80.
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).getWindow().setAttributes(lp);
            //清除 FLAG_LAYOUT_NO_LIMITS 标志
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
    /**
     * 设置activity 全屏显示
     */
    private void enableFullscreen() {
        // Sets only FLAG_FULLSCREEN; contexts that are not an Activity are ignored.
        if(context instanceof Activity) {
            ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 初始化生命周期监听
     */
    private void initLifeCycleListener() {
        // Forwards host lifecycle to jsController, mapping pause to jsController.onStop; both
        // calls skip a null controller.
        lifeCycleListener = new DestroyListener() {
            @Override
            public void onResume() {
                if (jsController != null) {
                    jsController.onResume();
                }
            }

            @Override
            public void onPause() {
                if (jsController != null) {
                    jsController.onStop();
                }
            }
        };

    }

    /**
     * 网络不可用时的错误码
     */
    public final static int NETWORK_ERROR_CODE = 1007;
}
