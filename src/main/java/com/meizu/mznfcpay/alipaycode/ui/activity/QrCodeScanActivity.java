/*
 * Hosts ScanCodeFragment full screen with the system bars hidden, and uses a screen-off subclass
 * when the device is locked. Lock-screen handling runs only when supportsScreenOff returns true,
 * which it never does in this class, so a subclass has to override it. The "quickpay" extra
 * changes back navigation: leaving opens the home page when the screen is unlocked, with no
 * transition animation.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.cardlist.ScanCodeFragment;
import com.meizu.mznfcpay.homepage.HomeActivity;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;

public class QrCodeScanActivity extends AbsMeizuPayActivity {

    private ScreenOffStatusManager screenOffStatusManager;

    public static Intent createIntent(Context context) {
        // The lock state is read when the intent is built: locked gives
        // ScreenOffQrCodeScanActivity, unlocked gives this class.
        Class<?> clazz = DeviceUtils.isScreenLocked(context) ? ScreenOffQrCodeScanActivity.class : QrCodeScanActivity.class;
        return new Intent(context, clazz);
    }

    /**
     * Hook for subclasses; returning false here makes setupScreenOff do nothing.
     */
    protected boolean supportsScreenOff() {
        return false;
    }

    /**
     * Read from the "quickpay" extra, and false when it is absent.
     */
    private boolean quickPay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null) {
            quickPay = getIntent().getBooleanExtra("quickpay", false);
        }

        setContentView(R.layout.activity_dummy_fragment);
        // The container does not fit system windows, so together with the translucent navigation
        // and fullscreen flags the fragment draws under the bars.
        findViewById(R.id.container).setFitsSystemWindows(false);
        com.meizu.common.util.WindowUtils.applyColor(getWindow(), 0);
        com.meizu.common.util.WindowUtils.applyStyle(getWindow(), false, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupScreenOff();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ScanCodeFragment.newInstance(), "ScanCodeFragment")
                .commit();
    }

    private void hideSystemUi(View decorView) {
        if (decorView != null) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide statusbar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on each resume, not once in onCreate, so the bars are hidden again whenever the
        // page comes back to the foreground.
        hideSystemUi(getWindow().getDecorView());
    }

    private void setupScreenOff() {
        // When the screen is locked, the page is set to show over the lock screen and the manager
        // is registered with true. If the device cannot show dialogs over the lock screen,
        // dismissing the keyguard is posted to the decor view, and it is skipped if the page is
        // finishing or destroyed by then.
        if (supportsScreenOff()) {
            screenOffStatusManager = new ScreenOffStatusManager(this);
            boolean isScreenLocked = DeviceUtils.isScreenLocked(getApplicationContext());
            if (isScreenLocked) {
                ActivityUtils2.setShowWhenLocked(this);
                screenOffStatusManager.register(true);
            }
            boolean supportDialogOverLocker = ActivityUtils2.supportsDialogOverLocker(getApplicationContext());
            if (isScreenLocked && !supportDialogOverLocker
                    && getWindow() != null && getWindow().getDecorView() != null) {
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            ActivityUtils2.dismissKeyguard(QrCodeScanActivity.this);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenOffStatusManager != null) {
            screenOffStatusManager.unregister();
            screenOffStatusManager = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back event first. With quickPay on, the home page is started only
        // when the screen is unlocked, and the transition animation is turned off. The default
        // back handling still runs last.
        ScanCodeFragment fragment = (ScanCodeFragment) getSupportFragmentManager()
                .findFragmentByTag("ScanCodeFragment");
        if (fragment != null) {
            fragment.onBackPressed();
        }

        if (quickPay) {
            if (!DeviceUtils.isScreenLocked(getApplicationContext())) {
                startActivity(HomeActivity.createIntent(QrCodeScanActivity.this));
            }

            // 取消动画
            overridePendingTransition(0, 0);
        }

        super.onBackPressed();
    }

    @Override
    public String getPageName() {
        return "page_scan";
    }
}
