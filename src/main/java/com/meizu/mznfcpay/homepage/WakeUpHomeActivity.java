/*
 * Routes an incoming intent without showing a screen. handleIntent first tries the quick-pay scan
 * shortcut. Failing that, it records in CardListState whether the app is in the background, then
 * does one of three things: hands the intent to a foreground lock-screen quick-pay page, starts
 * that page if the screen is locked, or launches the home page. onCreate only logs and finishes,
 * so routing depends on handleIntent being called from outside this class.
 */
package com.meizu.mznfcpay.homepage;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.cardlist.ScreenOffQuickPayActivity;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.homepage.newindex.CardListState;
import com.meizu.mznfcpay.model.ScanCodeItem;
import com.meizu.mznfcpay.ui.activity.NoDisplayActivity;
import com.meizu.mznfcpay.util.MapEncoder;
import com.meizu.mznfcpay.account.AccountUtils;

import java.util.Objects;

import log.Logger2;
import notifier.CardNotifier;

public class WakeUpHomeActivity extends NoDisplayActivity {

    @Override
    public String getPageName() {
        return "WakeUpHomeActivity";
    }

    @Override
    public void handleIntent(Intent intent) {
        // A null intent gives an empty action, which differs from ACTION_MAIN and is therefore
        // logged.
        final String action = intent != null ? intent.getAction() : "";
        if (!Objects.equals(action, Intent.ACTION_MAIN)) {
            Logger2.info("WakeUpHomeActivity", "handleIntent: " + action);
        }

        // When the shortcut fires it has already started the scan page and called finish, so
        // nothing else may run.
        if (handleQuickPayScanQR()) {
            return;
        }

        // Must run before the check below, which reads this flag back through isAppBackground.
        CardListState.getInstance().setAppBackground(MeizuPayApp.getInstance().isBackground());
        if (MeizuPayApp.getInstance().getForegroundActivity() instanceof ScreenOffQuickPayActivity
                && CardListState.getInstance().isAppBackground()) {
            // 锁屏快捷支付页在前台时，直接交给它处理
            CardNotifier.post(CardListInitParams.create().withIntent(getIntent()));
        } else if (DeviceUtils.isScreenLocked(this)) {
            // 锁屏页点击了NFC通知
            Intent screenOffIntent = new Intent(this, ScreenOffQuickPayActivity.class);
            // The lock-screen page receives the original intent as an extra rather than through
            // CardListInitParams.
            screenOffIntent.putExtra("pass_through_intent", intent);
            MapEncoder.startActivitySafely(this, screenOffIntent);
        } else {
            HomeActivity.launch(CardListInitParams.create().withIntent(getIntent()));
        }

        overridePendingTransition(0, 0);
    }

    /**
     * 处理快捷付款扫码
     *
     * @return true: 已拦截处理
     */
    public final boolean handleQuickPayScanQR() {
        Logger2.debug("WakeUpHomeActivity", "handleQuickPayScanQR()...");
        // Reads getIntent, not the intent handed to handleIntent; a null one is never intercepted.
        final Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // Short-circuits in order, so the account and card checks run only for the show-pay-page
        // action.
        if (Objects.equals(intent.getAction(), "com.meizu.mznfcpay.SHOW_PAY_PAGE_ACTION") &&
                // 是否登录过
                AccountUtils.hasMeizuAccount(this) &&
                // 是否有快捷付款卡
                new ScanCodeItem()
                        .isQuickPayCard()) {
            Logger2.info("WakeUpHomeActivity", "handleQuickPayScanQR() start QrCodeScanActivity");
            MapEncoder.startActivitySafely(this, QrCodeScanActivity.createIntent(this).putExtra("quickpay",
                    true));
            overridePendingTransition(0, 0);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info("WakeUpHomeActivity", "onCreate: foregroundActivity:" + MeizuPayApp.getInstance().getForegroundActivity()
                + " - isBackground=" + MeizuPayApp.getInstance().isBackground());
        finish();
    }

}
