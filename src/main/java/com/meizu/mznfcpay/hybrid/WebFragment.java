/*
 * Shows one web page, taken from the fragment arguments, inside a HybridWebView, and switches that
 * view between loading, content, no-network and network-error states. onCreate reads the
 * arguments, onCreateView builds the view, and onActivityCreated starts the first load with a
 * 60-second timeout, so the calls must come in that order. The two flags loadSuccess and
 * pageFinished are shared by the WebViewClient, the WebChromeClient, the timeout task and the back
 * handling. Whichever of these decides the load's outcome sends message 0 to the handler, which
 * picks the state to show. Links the page opens are checked first and may be handed to app
 * screens, pay handlers or outside apps instead of loading in the view.
 */
package com.meizu.mznfcpay.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.PermissionUtils;
import com.mzpay.log.MzPayLog;

import flyme.support.v7.app.AppCompatActivity;

import java.lang.ref.WeakReference;

public class WebFragment extends Fragment {
    /**
     * When true, each page title the WebView reports replaces the action bar title. The
     * "parseTitle" argument is parsed with Boolean.valueOf, so any string other than "true" in any
     * case, such as "yes", gives false.
     */
    protected boolean parseTitle = true;
    private String pageUrl;
    private String titleName;
    private HybridWebView contentView;

    private boolean showProgress = true;
    /**
     * Set for file: URLs so that loadPage skips the network check for them.
     */
    private boolean localFile = false;
    /**
     * Set by the first progress report of 95 or more in a load, or by a main-page error; a second
     * such report only hides the progress bar.
     */
    private boolean pageFinished;
    /**
     * Starts each load as true and turns false on a main-page error, an HTML HTTP error or the
     * timeout; message 0 reads it to pick the state to show.
     */
    private boolean loadSuccess = true;

    private WebView webView;
    /**
     * Non-null only while a timeout is posted; it is cleared when progress passes 10 or reaches
     * 95, when it fires, or in onDestroy.
     */
    private Runnable timeoutTask;
    private WebFragmentHandler handler;

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive, and drops messages
     * once the fragment is gone or before onCreateView has set webView.
     */
    private static class WebFragmentHandler extends Handler {
        private final WeakReference<WebFragment> fragmentRef;

        public WebFragmentHandler(WebFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WebFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.webView == null) {
                return;
            }

            switch (msg.what) {
                // Settles the shown state: content on success, otherwise no-network if there is no
                // connection, otherwise the general network error.
                case 0:
                    if (fragment.loadSuccess) {
                        fragment.contentView.showContent();
                    } else if (!DeviceUtils.isNetworkAvailable(fragment.getContext())) {
                        fragment.contentView.showNoNetwork();
                    } else {
                        fragment.contentView.showNetworkError();
                    }
                    break;
                case 1:
                    // obj is the Integer that Message.obtain boxed in onProgressChanged.
                    int progress = (int) msg.obj;
                    fragment.contentView.setProgress(progress);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments exist, as newInstance sets them; a fragment created any other way
        // fails here.
        Bundle args = getArguments();
        if (args.containsKey("parseTitle")) {
            parseTitle = Boolean.valueOf(args.getString("parseTitle", "true"));
        }

        titleName = args.getString("titleName");
        pageUrl = args.getString("url");
        MzPayLog.log("WebFragment", new String[]{"mPageUrl: " + pageUrl});

        handler = new WebFragmentHandler(this);
        setActionBarTitle(titleName);
        if (!TextUtils.isEmpty(pageUrl) && pageUrl.startsWith("file:")) {
            localFile = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initWebView();
        // webView stays null until this point, so onResume, onPause and the handler each check it
        // before using it.
        webView = contentView.getWebView();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With an empty URL neither a load nor a timeout starts and the view keeps its first
        // state.
        if (!TextUtils.isEmpty(pageUrl)) {
            loadPage(false);
            startTimeout();
        }
    }

    public static WebFragment newInstance(String url, String parseTitle, String titleName) {
        WebFragment fragment = new WebFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("parseTitle", parseTitle);
        args.putString("titleName", titleName);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Must set contentView, because every other method works through it.
     */
    protected void initWebView() {
        contentView = new HybridWebView(getContext(), showProgress);
        contentView.setNoNetworkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a connection back, retries the original URL; without one, opens the system
                // settings screen in a new task.
                if (DeviceUtils.isNetworkAvailable(getContext())) {
                    loadPage(false);
                } else {
                    // 无网络的时候 点击引导到网络设置界面
                    Intent intent = new Intent("android.settings.SETTINGS");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        contentView.setNetworkErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shown page before reload(true) so the error content is replaced by
                // the reloaded page.
                contentView.getWebView().clearView();
                loadPage(true);
            }
        });

        contentView.getWebView().setVerticalScrollBarEnabled(true);
        contentView.getWebView().setWebViewClient(webViewClient);
        contentView.getWebView().setWebChromeClient(chromeClient);
    }

    private void setActionBarTitle(String title) {
        Activity activity = getActivity();
        if (activity instanceof AppCompatActivity) {
            flyme.support.v7.app.ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        } else {
            // Activities that are not AppCompatActivity get a plain window title; this branch
            // expects an attached activity.
            activity.setTitle(title);
        }
    }

    public WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // A report of 95 or more counts as finished. Example: reports of 30, 60, 96 and 100
            // send message 0 and cancel the timeout at 96, then only hide the bar at 100.
            if (newProgress >= 95) {
                if (!pageFinished) {
                    pageFinished = true;
                    handler.sendEmptyMessage(0);

                    if (null != timeoutTask) {
                        handler.removeCallbacks(timeoutTask);
                        timeoutTask = null;
                    }
                } else {
                    contentView.hideProgress();
                }
            } else if (showProgress) {
                // Once progress passes 10 the page is responding, so the timeout no longer
                // applies.
                if (newProgress > 10 && null != timeoutTask) {
                    handler.removeCallbacks(timeoutTask);
                    timeoutTask = null;
                }

                Message.obtain(handler, 1, newProgress).sendToTarget();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Applies the page title only when title parsing is on; otherwise the title from the
            // arguments remains.
            if (parseTitle) {
                setActionBarTitle(title);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Not a framework override, so the host activity has to call it. When history exists it steps
     * back, takes the title from the current history item and resets both flags so the next
     * progress reports count as a fresh load; otherwise it finishes the activity.
     */
    public void onBackPressed() {
        if (webView != null && (webView == null || webView.canGoBack())) {
            webView.goBack();

            if (parseTitle) {
                WebBackForwardList list = webView.copyBackForwardList();
                WebHistoryItem item = null == list ? null : list.getCurrentItem();
                if (null != item) {
                    setActionBarTitle(item.getTitle());
                }
            }

            loadSuccess = true;
            pageFinished = false;
        } else {
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * reload=true reloads whatever the WebView shows, and false loads pageUrl again. A non-file
     * page with no connection shows the no-network view at once and loads nothing.
     */
    public void loadPage(final boolean reload) {
        if (contentView == null) {
            return;
        }

        if (!localFile && !DeviceUtils.isNetworkAvailable(getContext())) {
             contentView.showNoNetwork();
            return;
        }

        // The load runs 100 ms later on the view's queue; the flags are reset inside the runnable
        // so they match the load that actually starts.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSuccess = true;
                pageFinished = false;
                if (reload) {
                    contentView.getWebView().reload();
                } else {
                    contentView.getWebView().loadUrl(pageUrl);
                }
                contentView.showLoading();
            }
        }, 100);
    }

    // 超时未加载完成时按加载失败处理
    private void startTimeout() {
        // Reuses one task: one that is still pending is removed and posted again, so only one
        // timeout of 60 * 1000 = 60000 ms is ever pending.
        if (null != timeoutTask) {
            handler.removeCallbacks(timeoutTask);
        } else {
            timeoutTask = new LoadTimeoutTask();
        }
        handler.postDelayed(timeoutTask, 60 * 1000);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            MzPayLog.log("WebFragment", new String[]{"onReceivedError:" + errorCode + "/" + "url:" + failingUrl});

            // Only an error for the exact main URL fails the page. A sub-resource or a redirected
            // URL that differs from pageUrl is only logged.
            if (failingUrl.equals(pageUrl)) {
                loadSuccess = false;

                if (webView != null) {
                    webView.stopLoading();
                }

                pageFinished = true;
                handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Logs only; the superclass call passes main-frame errors on to the four-argument
            // overload above, which changes the state.
            MzPayLog.log("WebFragment", new String[]{"onReceivedError2:" + error + ", " + UrlRouter.getUrl(request)});
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            MzPayLog.log("WebFragment", new String[]{"onReceivedHttpError:" + errorResponse.getStatusCode() + "/" + "url:"
                    + request.getUrl() + "/isForMainFrame:" + request.isForMainFrame()});

            //对于一个肯定是html的主页这样判断:用加载的url判断是否是html的
            Uri url = request.getUrl();
            if (url.toString().equals(pageUrl)) {
                final boolean isHtml = (url == null ? null : url.getPath()) != null && !TextUtils.isEmpty(url.getPath()) && url.getPath().endsWith(".html");
                if (isHtml) {
                    loadSuccess = false;
                    Logger.debug("on receiver error:" + errorResponse.getStatusCode() + "/" + "url:" + request.getUrl());
                    if (webView != null) {
                        webView.stopLoading();
                    }
                    pageFinished = true;
                    handler.sendEmptyMessage(0);
                }
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Sends the form again without asking the user.
            resend.sendToTarget();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (error != null) {
                Logger.debug("on receiver ssl error:" + error.getUrl());
            } else {
                Logger.debug("on receiver ssl error.");
            }

            // Cancelling stops any load that has a certificate error; the page then ends up in the
            // error or timeout state.
            handler.cancel();
        }

        // The checks run in order and the first that matches decides the result; true means the
        // WebView does not load the URL itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MzPayLog.log("WebFragment", new String[]{"shouldOverrideUrlLoading:" + url});
            boolean shouldStop = false;
            if (H5RequestHandler.isMeizuPayUrl(url)) {
                // App URLs name a screen of the app; the WebView cannot load them itself.
                H5RequestHandler.handleUrl(getActivity(), titleName, url, null,
                        PermissionUtils.isPermissionGranted(), null);
                shouldStop = true;
            } else if (H5RequestHandler.handlePayScheme(getActivity(), view, url)) {
                shouldStop = true;
            } else if (UrlRouter.isNativeScheme(url)) {
                // The result is whatever the native handler reports, so an unhandled native URL
                // still goes to the WebView.
                shouldStop = UrlRouter.handleNativeScheme(getActivity(), url);
            } else if (UrlRouter.isExternalScheme(url)) {
                shouldStop = UrlRouter.openExternal(getActivity(), url);
            } else if (UrlRouter.isInternalUrl(pageUrl)) {
                if (!UrlRouter.isInternalUrl(url)) {
                    shouldStop = UrlRouter.openExternal(getActivity(), url);
                }
            }
            // A URL the WebView will load starts a new page, so both flags are reset for its
            // progress and errors.
            if (!shouldStop) {
                loadSuccess = true;
                pageFinished = false;
            }
            return shouldStop;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request overload uses the same routing as the string version.
            String url = UrlRouter.getUrl(request);
            return shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the pending timeout so it cannot stop the load or post a state change after the
        // fragment is destroyed.
        if (null != timeoutTask) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        if (contentView != null) {
            contentView.release();
        }
    }

    /**
     * Marks the load as failed, stops it and sends message 0 so the error state shows, then clears
     * timeoutTask so startTimeout will build a new one.
     */
    class LoadTimeoutTask implements Runnable {
        @Override
        public void run() {
            loadSuccess = false;
            contentView.getWebView().stopLoading();

            handler.sendEmptyMessage(0);
            timeoutTask = null;
        }
    }
}
