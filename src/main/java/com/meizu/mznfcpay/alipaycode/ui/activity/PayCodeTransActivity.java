package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.env.AlipayVersions;
import com.meizu.mznfcpay.util.DeviceUtils;

/**
 * Hands the pay code from the intent to the Alipay service to scan it.
 */
public class PayCodeTransActivity extends BaseCodeTransActivity {

    private String code;
    private boolean isQrCode;

    @Override
    void parseIntent(Intent intent) {
        if (intent != null) {
            code = intent.getStringExtra("code");
            isQrCode = intent.getBooleanExtra("is_qr_code", false);
        }
    }

    @Override
    void startCodeScan() {
        // The checks run in order: network first, then Alipay version, then the code itself.
        if (!DeviceUtils.isNetworkAvailable(getApplicationContext())) {
            // There is no network, fail directly.
            Logger.withTag("PayCodeTransActivity").d("Network is not available.");
            // Failure result codes: RESULT_FIRST_USER+2 means no network, +1 means the Alipay
            // version is too old, +3 means an empty code, and plain RESULT_FIRST_USER means the
            // scan failed.
            setResultCode(Activity.RESULT_FIRST_USER + 2);
        } else if (!AlipayVersions.isAlipayAtLeast111(getApplicationContext())) {
            // Code scan is not supported, fail directly.
            Logger.withTag("PayCodeTransActivity").d("Code scan is not support.");
            setResultCode(Activity.RESULT_FIRST_USER + 1);
        } else {
            // An empty code is only checked after the network and version checks have passed.
            if (TextUtils.isEmpty(code)) {
                // Pay code is empty, fail directly.
                Logger.withTag("PayCodeTransActivity").d("Pay code is empty.");
                setResultCode(Activity.RESULT_FIRST_USER + 3);
            } else {
                // Call alipay service to scan the pay code.
                // The scan result can't be sure that the pay result,
                // so do not finish the activity until receive the pay result.
                // If scan result is success, return RESULT_OK.
                // If scan result is fail, return RESULT_FIRST_USER.
                codeScanner.scanCode(new AlipayService.AlipayCallback() {
                    @Override
                    public void onResult(Outcome result) {
                        Logger.withTag("PayCodeTransActivity").i("On scan code result:" + result);
                        dismissLoadingSafely();
                        if (result != null && result.isSuccess()) {
                            Logger.withTag("PayCodeTransActivity").i("Scan code success, waiting for pay result.");
                            setResultCode(Activity.RESULT_OK);
                        } else {
                            Logger.withTag("PayCodeTransActivity").d("Scan code fail.");
                            setResultCode(Activity.RESULT_FIRST_USER);
                        }
                    }
                }, code, isQrCode);
            }
        }
    }

    @Override
    Intent buildResultIntent() {
        Intent resultIntent = new Intent();
        // The scanned code is returned to the caller with every result, whether it succeeded or
        // failed.
        resultIntent.putExtra("code", code);
        return resultIntent;
    }

    @Override
    public String getLogTag() {
        return "PayCodeTransActivity";
    }

    @Override
    public String getPageName() {
        return "page_pay_code";
    }
}
