/*
 * Stacks a full-size WebView, a centred spinner, two centred message texts and a top progress bar
 * in one FrameLayout. showOnly decides which of the spinner, texts and page is visible, while the
 * progress bar is switched separately by each state method and setProgress. The view starts in the
 * loading state. Callers attach click listeners to the two message texts, feed setProgress while a
 * page loads, switch states as loading ends, and call release last.
 */
package com.meizu.mznfcpay.hybrid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A WebView with the states WebFragment switches between: loading, content, no network and
 * network error. The progress bar at the top is shown only when asked for.
 */
public class HybridWebView extends FrameLayout {
    private final WebView webView;
    private final ProgressBar progressBar;
    private final View loadingView;
    private final TextView noNetworkView;
    private final TextView networkErrorView;
    /**
     * Fixed at construction. When false, neither showLoading nor setProgress ever makes the bar
     * visible.
     */
    private final boolean showProgress;

    public HybridWebView(Context context, boolean showProgress) {
        super(context);
        this.showProgress = showProgress;
        // Children draw in the order they are added, so the spinner and texts sit over the WebView
        // and the progress bar is on top of all.
        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        noNetworkView = new TextView(context);
        noNetworkView.setText("No network. Tap to open the settings");
        addView(noNetworkView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        networkErrorView = new TextView(context);
        networkErrorView.setText("Loading failed. Tap to try again");
        addView(networkErrorView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Horizontal framework style; with max 100, setProgress takes a percentage, so 40 fills
        // the bar by 40%.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Every new view begins in the loading state.
        showLoading();
    }

    public WebView getWebView() {
        return webView;
    }

    private void showOnly(View shown) {
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        noNetworkView.setVisibility(shown == noNetworkView ? VISIBLE : GONE);
        networkErrorView.setVisibility(shown == networkErrorView ? VISIBLE : GONE);
        // The WebView stays visible under the spinner so the page can render while loading. In the
        // message states it becomes INVISIBLE rather than GONE, which keeps its place in the
        // layout.
        webView.setVisibility(shown == webView || shown == loadingView ? VISIBLE : INVISIBLE);
    }

    public void showLoading() {
        showOnly(loadingView);
        // The bar shows with the spinner only when the view was built with showProgress.
        progressBar.setVisibility(showProgress ? VISIBLE : GONE);
    }

    public void showContent() {
        // Leaves the progress bar as it is; it stays until hideProgress or a message state hides
        // it.
        showOnly(webView);
    }

    public void showNoNetwork() {
        showOnly(noNetworkView);
        // Both message states hide the bar, whatever showProgress is.
        hideProgress();
    }

    public void showNetworkError() {
        showOnly(networkErrorView);
        hideProgress();
    }

    public void setProgress(int progress) {
        if (showProgress) {
            // Makes the bar visible again even after hideProgress, as long as showProgress is set.
            progressBar.setVisibility(VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void setNoNetworkClickListener(OnClickListener listener) {
        noNetworkView.setOnClickListener(listener);
    }

    public void setNetworkErrorClickListener(OnClickListener listener) {
        networkErrorView.setOnClickListener(listener);
    }

    /** Stops and frees the WebView; the view is not used afterwards. */
    public void release() {
        // Loading stops and the WebView leaves the hierarchy before destroy frees it.
        webView.stopLoading();
        removeView(webView);
        webView.destroy();
    }
}
