/*
 * Shows a payment code full screen as a large bar code, with its characters underneath in groups
 * of four, and over the lock screen when the device starts locked. The code comes from the "code"
 * intent extra. While open, the activity is registered on the default EventBus: a new code from
 * the payment fragment replaces the shown one, and a pay-success event closes the page.
 * FLAG_SECURE blocks screen capture, brightness is raised, and a tap on the bar code acts as back.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.PayAccountPaymentFragment;
import com.meizu.mznfcpay.cardlist.MarginUtils;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.DimenUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;
import com.meizu.mznfcpay.zxinglib.view.BarCodePresentView;

import flyme.support.v7.app.ActionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BarCodeViewActivity extends AbsMeizuPayActivity {

    private BarCodePresentView barCodeView;
    private TextView codeText;
    private ScreenOffStatusManager screenOffStatusManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_NO_TITLE has to be requested before setContentView, so the window setup and the
        // screen manager come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initScreenManager();
        setContentView(R.layout.activity_bar_code_view);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Passes a fixed brightness of 200 to the helper while the code is shown.
        ActivityUtils.setScreenBrightness(this, 200);
        bindViews();
        loadCodeFromIntent();
        // Registered after the views are bound and the first code is loaded; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FeedbackUtils mode B is on only while the page is in the foreground: it is enabled here
        // and disabled in onPause.
        FeedbackUtils.enableModeB();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FeedbackUtils.disableModeB();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the manager created in initScreenManager and drops the reference.
        if (screenOffStatusManager != null) {
            screenOffStatusManager.unregister();
            screenOffStatusManager = null;
        }
        EventBus.getDefault().unregister(this);
    }

    private void bindViews() {
        codeText = (TextView) findViewById(R.id.tv_code);
        barCodeView = (BarCodePresentView) findViewById(R.id.bar_code_view);
        barCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The bar code view is turned 90 degrees, so it lies along the screen's long edge.
        barCodeView.setRotation(90);
    }

    private void loadCodeFromIntent() {
        String code = getIntent().getStringExtra("code");
        // With no non-empty "code" extra there is nothing to show, so the page logs the fact and
        // finishes at once.
        if (!TextUtils.isEmpty(code)) {
            barCodeView.setContent(code);
            codeText.setText(formatCode(code));
            MarginUtils.setLeftAndRightMargin(codeText, 0,
                    DimenUtils.getDimenPixelSize(R.dimen.bar_code_acitvity_view_marginEnd));
        } else {
            Logger.e("code is empty!");
            finish();
        }
    }

    /**
     * Puts three spaces after every fourth character but never at the end. insetTimes counts the
     * gaps: 18 characters give 18/4 = 4, while 16 characters give 4 minus 1 = 3, because the
     * remainder is zero. Inserting from the highest position down keeps the earlier positions from
     * shifting, so "12345678" becomes "1234   5678". For an empty string the count is -1, the loop
     * never runs, and "" comes back.
     */
    private String formatCode(String code) {
        StringBuilder sb = new StringBuilder(code);
        int insetTimes = sb.length() / 4;
        if (sb.length() % 4 == 0) {
            insetTimes -= 1;
        }
        int offset = 4;
        for (int i = insetTimes; i > 0; i--) {
            sb.insert(i * offset, "   ");
        }

        return sb.toString();
    }

    public static final Intent createIntent(Context context, String code) {
        Intent intent = new Intent(context, BarCodeViewActivity.class);
        intent.putExtra("code", code);
        return intent;
    }

    private void initScreenManager() {
        // The manager is always created but registered only when the screen is locked at start,
        // and in that case the page is also set to show over the lock screen.
        screenOffStatusManager = new ScreenOffStatusManager(this);
        if (DeviceUtils.isScreenLocked(getApplicationContext())) {
            ActivityUtils2.setShowWhenLocked(this);
            screenOffStatusManager.register(false);
        }
    }

    @Subscribe
    public void onCodeChange(PayAccountPaymentFragment.PayCodeEvent event) {
        // Each new code updates both the bar code and the grouped text. If either view is missing,
        // the event is ignored.
        if (barCodeView != null && codeText != null) {
            String code = event.getCode();
            barCodeView.setContent(code);
            codeText.setText(formatCode(code));
        }
    }

    @Subscribe
    public void onPaySuccess(PayAccountPaymentFragment.PaySuccessEvent event) {
        Logger.d("on pay success, finish");
        finish();
    }

    @Override
    public String getPageName() {
        return "BarCodeViewActivity";
    }
}
