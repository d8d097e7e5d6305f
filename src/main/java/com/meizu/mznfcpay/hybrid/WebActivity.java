package com.meizu.mznfcpay.hybrid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.hybrid.js.union.UnionJsApis;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;

/**
 * Shows one web page (service terms, privacy policy, service pages of the home page) in a
 * {@link WebFragment}, with the given title in the action bar, else the page's own title. Pages
 * of the app's own server can call the JS APIs under {@link #JS_BRIDGE_NAME}.
 */
public class WebActivity extends AbsMeizuPayActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title_name";
    /** The name under which a page reaches the JS APIs: {@code window.JsApis.startUserAuth(...)}. */
    public static final String JS_BRIDGE_NAME = "JsApis";

    private WebFragment webFragment;
    private UnionJsApis jsApis;

    /**
     * Built on the application context, so it carries FLAG_ACTIVITY_NEW_TASK and can be started
     * from any context.
     */
    public static Intent createIntent(String url, String title) {
        // Started from the application context, an activity needs FLAG_ACTIVITY_NEW_TASK.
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
        FrameLayout container = new FrameLayout(this);
        // This id lets findFragmentById find the restored fragment after a recreation.
        container.setId(R.id.web_container);
        setContentView(container);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        final String url = getIntent().getStringExtra(EXTRA_URL);

        // The bridge is added as soon as the fragment has its WebView, before the page loads.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v,
                                              @Nullable Bundle savedInstanceState) {
                // Only when the fragment's root view is a HybridWebView. Child fragments are not
                // followed, since the callbacks are not recursive.
                if (f instanceof WebFragment && v instanceof HybridWebView) {
                    // Decided by the URL the activity was started with.
                    addJsApis(url, ((HybridWebView) v).getWebView());
                }
            }
        }, false);

        // After a recreation the fragment manager restores the fragment, so a second one must not
        // be added.
        webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.web_container);
        if (webFragment == null) {
            // A given title stays; without one the page's title is shown.
            webFragment = WebFragment.newInstance(url, String.valueOf(TextUtils.isEmpty(title)), title);
            getSupportFragmentManager().beginTransaction().replace(R.id.web_container, webFragment).commit();
        }
    }

    /** Only pages of the app's own server get the JS APIs. */
    private void addJsApis(String url, WebView webView) {
        if (!UrlRouter.isInternalUrl(url)) {
            return;
        }
        // When the fragment's view is created again, the bridge made for the old WebView is
        // destroyed first.
        if (jsApis != null) {
            jsApis.destroy();
        }
        // JavaScript is enabled here only for pages of the app's own server.
        webView.getSettings().setJavaScriptEnabled(true);
        jsApis = new UnionJsApis(this, webView);
        webView.addJavascriptInterface(jsApis, JS_BRIDGE_NAME);
    }

    @Override
    public void onBackPressed() {
        // Once the fragment exists, the back press always goes to it instead of the activity's
        // default.
        if (webFragment != null) {
            webFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The bridge is destroyed and cleared before the activity itself is torn down.
        if (jsApis != null) {
            jsApis.destroy();
            jsApis = null;
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "page_web";
    }
}
