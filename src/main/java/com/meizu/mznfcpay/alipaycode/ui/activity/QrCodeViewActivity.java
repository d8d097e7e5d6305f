/*
 * Shows a full-screen QR code taken from the "code" intent extra, with the window marked
 * FLAG_SECURE so its content is kept out of screenshots and recent-app thumbnails. The activity is
 * registered on the default EventBus from the end of onCreate until onDestroy. During that time a
 * PayCodeEvent redraws the code in place and a PaySuccessEvent closes the screen. If the device is
 * locked at creation, the window is prepared for the screen-off case and a ScreenOffStatusManager
 * is registered, then released in onDestroy. Tapping the code acts like Back, and FeedbackUtils
 * mode B is enabled only while the activity is resumed.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.view.ViewCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.PayAccountPaymentFragment.PayCodeEvent;
import com.meizu.mznfcpay.alipaycode.ui.payaccount.PayAccountPaymentFragment.PaySuccessEvent;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.ActivityUtils;
import com.meizu.mznfcpay.util.ActivityUtils2;
import com.meizu.mznfcpay.util.BitmapUtils;
import com.meizu.mznfcpay.util.DeviceUtils;
import com.meizu.mznfcpay.util.FeedbackUtils;
import com.meizu.mznfcpay.util.ScreenOffStatusManager;
import com.meizu.mznfcpay.zxinglib.view.QRCodePresentView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QrCodeViewActivity extends AbsMeizuPayActivity {
    private QRCodePresentView qrCodeView;
    private ScreenOffStatusManager screenOffManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The manager is always created, but it is only registered when the screen is locked at
        // this moment; unlocking later does not register it.
        setupScreenOff();
        setContentView(R.layout.activity_qr_code_view);
        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        ActivityUtils.setScreenBrightness(this, 200);
        setupQrView();
        // Registration happens after setupQrView has assigned qrCodeView, so events delivered from
        // here on find the view set.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with disableModeB in onPause, so the mode is on only while this screen is in the
        // foreground.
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
        // Setting the field to null after unregistering keeps a repeated teardown from
        // unregistering twice.
        if (screenOffManager != null) {
            screenOffManager.unregister();
            screenOffManager = null;
        }
        EventBus.getDefault().unregister(this);
    }

    private void setupQrView() {
        String code = getIntent().getStringExtra("code");
        QRCodePresentView qrView = (QRCodePresentView) findViewById(R.id.qr_view);
        // A shared-element transition only matches this view if the starting screen uses the same
        // name.
        ViewCompat.setTransitionName(qrView, "detail:qr_view");
        qrView.setLogo(BitmapUtils.loadBitmap(this, R.drawable.ic_qr_logo));
        qrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        qrView.setContent(code);
        this.qrCodeView = qrView;
    }

    /**
     * Stores the code under "code", the same key setupQrView reads, so both sides must change
     * together.
     */
    public static final Intent newIntent(Context context, String code) {
        Intent intent = new Intent(context, QrCodeViewActivity.class);
        intent.putExtra("code", code);
        return intent;
    }

    private void setupScreenOff() {
        screenOffManager = new ScreenOffStatusManager(this);
        if (DeviceUtils.isScreenLocked(getApplicationContext())) {
            ActivityUtils2.prepareScreenOffWindow(this);
            screenOffManager.register(false);
        }
    }

    @Subscribe
    public void onCodeChange(PayCodeEvent event) {
        if (qrCodeView != null) {
            // Replaces the displayed content with the event's code without recreating the view.
            qrCodeView.setContent(event.getCode());
        }
    }

    @Subscribe
    public void onPaySuccess(PaySuccessEvent event) {
        Logger.d("on pay success, finish");
        finish();
    }

    @Override
    public String getPageName() {
        return "QrCodeViewActivity";
    }
}
