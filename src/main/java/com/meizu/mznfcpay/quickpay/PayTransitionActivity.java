/*
 * Short-lived activity that turns a quick-pay or show-pay intent into a quick-pay mode, posts that
 * mode as a QuickPayEvent, opens the matching payment screen and finishes. The action picks a
 * trigger, and the trigger picks the mode. The mode, together with ScanCodeItem, then decides
 * whether the card list or the QR scan screen opens. Both onCreate and onNewIntent go through
 * handleIntent, which calls finish on every path.
 */
package com.meizu.mznfcpay.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.ui.activity.QrCodeScanActivity;
import com.meizu.mznfcpay.cardlist.AllCardListActivity;
import com.meizu.mznfcpay.cardlist.CardListInitParams;
import com.meizu.mznfcpay.event.QuickPayEvent;
import com.meizu.mznfcpay.model.ScanCodeItem;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.mzpay.log.MzPayLog;

public class PayTransitionActivity extends AbsMeizuPayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }
        // Stays -1 when the extra is absent, and is passed on only when the card list is opened by
        // card class.
        int targetCard = intent.getIntExtra("com.meizu.mznfcpay.TARGET_CARD", -1);
        int trigger = -1;
        int quickPayMode = 1;
        // Unknown actions leave trigger at -1 and mode at 1, the same as SHOW_PAY_PAGE_ACTION;
        // keyguard quick pay gives mode 3 and the exact pay page gives mode 4.
        switch (action) {
            case "com.meizu.mznfcpay.KEYGUARD_QUICK_PAY_ACTION":
                trigger = 1;
                break;
            case "com.meizu.mznfcpay.SHOW_PAY_PAGE_ACTION":
                trigger = 0;
                break;
            case "com.meizu.mznfcpay.SHOW_EXACT_PAY_PAGE_ACTION":
                trigger = 2;
                break;
        }
        switch (trigger) {
            case 1:
                quickPayMode = 3;
                break;
            case 2:
                quickPayMode = 4;
                break;
        }
        // When true, the quick_pay_enter animation is applied to the launch that jumpToCardList
        // has just started.
        final boolean lockScreen = isKeyguardSecure();
        QuickPayEvent.post(quickPayMode);
        jumpToCardList(quickPayMode, targetCard);
        //Transition effect.
        if (lockScreen) {
            overridePendingTransition(R.anim.quick_pay_enter, 0);
        }

        // Finishing keeps this transition page off the back stack.
        finish();
    }

    private void jumpToCardList(int quickPayMode, int targetCard) {
        Intent intent;
        // Mode 4 always opens the card list for card class 1 and ignores targetCard. Other modes
        // open the QR scan screen with quickpay=true when ScanCodeItem reports a quick-pay card,
        // and otherwise the card list for targetCard.
        if (quickPayMode == 4) {
            intent = AllCardListActivity.createIntentWithParams(this,
                    CardListInitParams.create()
                            .setQuickPayMode(quickPayMode)
                            .setCardClass(1));
        } else if (new ScanCodeItem().isQuickPayCard()) {
            intent = QrCodeScanActivity.createIntent(this)
                    .putExtra("quickpay", true);
        } else {
            intent = AllCardListActivity.createIntentForCardClass(this, quickPayMode, targetCard, true);
        }
        // NEW_TASK is needed to launch into a task, and CLEAR_TOP removes activities above an
        // existing instance of the target.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        MzPayLog.log("PayTransitionActivity", new String[]{"jump2CardList"});
    }

    private boolean isKeyguardSecure() {
        // Despite the name, this returns DeviceUtils.isScreenLocked for the application context.
        return DeviceUtils.isScreenLocked(getApplicationContext());
    }

    @Override
    public String getPageName() {
        return "PayTransitionActivity";
    }
}
