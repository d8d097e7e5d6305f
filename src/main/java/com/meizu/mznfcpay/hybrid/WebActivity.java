package com.meizu.mznfcpay.hybrid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

/**
 * Shows one web page (service terms, privacy policy, service pages of the home page) with its
 * title in the action bar. Links stay inside this page.
 */
public class WebActivity extends AbsMeizuPayActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title_name";

    private WebView webView;

    /**
     * Built on the application context, so it carries FLAG_ACTIVITY_NEW_TASK and can be started
     * from any context.
     */
    public static Intent createIntent(String url, String title) {
        Context context = MeizuPayApp.getAppContext();
        Intent intent = new Intent(context, WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "page_web";
    }
}
