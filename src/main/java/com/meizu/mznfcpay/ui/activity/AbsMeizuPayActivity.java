/*
 * Base activity that every screen extends for shared chrome and lifecycle work. onPostCreate shows
 * the action bar and back arrow as the isToolbarEnabled and isBackEnabled overrides ask. onResume
 * and onPause report page start and end with getPageName and track foreground state, and onDestroy
 * hides the loading dialog and drops pending main-thread work. One main-looper Handler backs
 * execute, post and the delayed variants, and one lazily made ProgressDialog backs every show/hide
 * loading alias plus the PageCallback dismiss and reset.
 */
package com.meizu.mznfcpay.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Toast;

import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.stats.StatsAssistProxy;
import com.meizu.mznfcpay.ui.PageCallback;

import flyme.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: reports page start and end under the page name, offers a loading dialog and a main-thread handler, and
 * is the host ({@link PageCallback}) of its pages.
 */
public abstract class AbsMeizuPayActivity extends AppCompatActivity implements PageCallback {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog loadingDialog;
    private boolean resumed;
    /** When the screen was made, for the delay before a payment verification. */
    private final long createdTime = System.currentTimeMillis();

    public long getCreatedTime() {
        return createdTime;
    }

    /** Whether the action bar shows a back arrow that closes the page; pages turn it on. */
    public boolean isBackEnabled() {
        return false;
    }

    /** Whether the page wants its action bar (toolbar) with the title shown. */
    public boolean isToolbarEnabled() {
        return false;
    }

    /** Whether the page keeps the status bar of its theme; pages that draw under it say no. */
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Without an action bar in the theme, neither switch has any effect.
        if (getSupportActionBar() != null) {
            if (isToolbarEnabled()) {
                getSupportActionBar().show();
            }
            if (isBackEnabled()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // When the page turned the arrow on, the arrow just finishes this screen; otherwise
        // AppCompat's default up navigation runs.
        if (isBackEnabled()) {
            finish();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Start and end both use getPageName, so an override must return a stable name for the
        // pair to match.
        StatsAssistProxy.trackPageStart(getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        StatsAssistProxy.trackPageEnd(getPageName());
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // dead activity. Queued runnables, including those from execute, are dropped so none runs
        // after destruction.
        hideLoading();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Name under which the page is reported; by default the class's simple name. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** Log tag of the screen. */
    public String getLogTag() {
        return getClass().getSimpleName();
    }

    // ---- the screen itself ----

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Activity getHostActivity() {
        return this;
    }

    public Activity getCurrentActivity() {
        return this;
    }

    /** True while the screen is alive and can still take user actions. */
    @Override
    public boolean isReady() {
        // Used by showMessage and execute to skip work once finish() was called or the activity is
        // gone.
        return !isFinishing() && !isDestroyed();
    }

    public boolean isForeground() {
        return resumed;
    }

    public boolean isLightTheme() {
        return true;
    }

    /** Dark status bar icons (for a light background) when true, light icons when false. */
    public void setStatusBarDark(boolean dark) {
        View decor = getWindow().getDecorView();
        // On API 30 and later, WindowInsetsController is used: the mask limits the change to the
        // light-status-bar bit, and passing 0 clears it. Older versions, or a decor with no
        // controller yet, toggle the same bit in the system UI flags and leave the other flags as
        // they are.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                && decor.getWindowInsetsController() != null) {
            decor.getWindowInsetsController().setSystemBarsAppearance(
                    dark ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            int flags = decor.getSystemUiVisibility();
            flags = dark ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                    : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            decor.setSystemUiVisibility(flags);
        }
    }

    /** Goes back to the home page and closes this screen. */
    public void goHome() {
        Intent intent = HomeActivity.createIntent(this);
        // CLEAR_TOP with SINGLE_TOP reuses a running home page and closes the screens above it,
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Takes the user to another app: its settings page when it is installed (there it can be
     * switched on again), else its page in the app store (to install it).
     */
    public void jumpToApp(String pkg) {
        // The package: URI targets the system app details page, and the market: URI targets an
        // installed app store's page for that package.
        Intent intent = com.meizu.mznfcpay.common.util.AppInstalledUtils.isInstalled(this, pkg)
                ? new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.parse("package:" + pkg))
                : new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + pkg));
        com.meizu.mznfcpay.util.MapEncoder.startActivitySafely(this, intent);
    }

    /** Where the page was opened from (the caller's page name), when the caller says. */
    public String sourcePage;

    // ---- loading dialog ----

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        // A dialog shown on a finishing or destroyed activity cannot attach its window, so the
        // call is ignored then.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // One dialog is made per screen and reused. It cannot be cancelled by back or an outside
        // touch, so only hideLoading, its aliases or onDestroy end it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // The message is set on every call, so showLoading() with no message clears the text of an
        // earlier one.
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showLoadingMessage(String message) {
        showLoading(message);
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    // ---- page callback ----

    /** Takes the loading dialog away. */
    @Override
    public void dismiss() {
        hideLoading();
    }

    @Override
    public void showMessage(CharSequence content) {
        if (isReady()) {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }

    /** Runs the action on the main thread, after the current step, while the screen is alive. */
    @Override
    public void execute(final Runnable action) {
        // The action is posted even from the main thread, so it runs after the current message.
        // isReady is checked when it runs, not when it is posted.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    action.run();
                }
            }
        });
    }

    /** Back to the plain page: no loading dialog. */
    @Override
    public void reset() {
        hideLoading();
    }

    // ---- main-thread work ----

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, without any isReady check and ahead of
        // anything queued; from other threads it is queued like post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void removeCallbacks(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    public void removeRunnable(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }
}
