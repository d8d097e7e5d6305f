/*
 * Sends a share code from the launching intent to the Alipay service through
 * codeScanner.shareToken and turns the outcome into a result code. Network availability is checked
 * first and a non-empty code second. Either failure sets a result code without calling the
 * service. The result intent echoes the same code back under the "code" key.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.alipaycode.result.Outcome;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.util.DeviceUtils;

public class ShareTokenTransActivity extends BaseCodeTransActivity {
    private String shareCode;

    @Override
    void parseIntent(Intent intent) {
        // A null intent leaves shareCode null, which startCodeScan treats as empty and answers
        // with 4.
        if (intent != null) {
            shareCode = intent.getStringExtra("code");
        }
    }

    @Override
    void startCodeScan() {
        // Because network is tested first, an offline device with an empty code reports 3, not 4.
        if (!DeviceUtils.isNetworkAvailable(getApplicationContext())) {
            Logger.withTag(getLogTag()).d("Network is not available.");
            setResultCode(3);
        } else if (TextUtils.isEmpty(shareCode)) {
            Logger.withTag("ShareTokenTransActivity").d("Share code is empty.");
            setResultCode(4);
        } else {
            codeScanner.shareToken(new AlipayService.AlipayCallback() {
                @Override
                public void onResult(Outcome outcome) {
                    // The loading indicator is dismissed before any result code is set, including
                    // when the outcome is null.
                    dismissLoadingSafely();
                    if (outcome != null) {
                        Logger.withTag("ShareTokenTransActivity").i("On share token result:" + outcome);
                        // Only a successful outcome gives RESULT_OK; a failed outcome and a null
                        // outcome both give 1.
                        if (outcome.isSuccess()) {
                            setResultCode(Activity.RESULT_OK);
                        } else {
                            setResultCode(1);
                        }
                    } else {
                        Logger.withTag("ShareTokenTransActivity").d("On share token result is null");
                        setResultCode(1);
                    }

                }
            }, shareCode);
        }
    }

    @Override
    Intent buildResultIntent() {
        Intent intent = new Intent();
        intent.putExtra("code", shareCode);
        return intent;
    }

    @Override
    public String getLogTag() {
        return "ShareTokenTransActivity";
    }

    @Override
    public String getPageName() {
        return "page_share_code";
    }
}
