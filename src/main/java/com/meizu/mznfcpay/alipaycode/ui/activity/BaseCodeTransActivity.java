/*
 * Base class for activities that hand a code to AlipayService and return a result to the caller.
 * onCreate reads the intent through the subclass and checks the Flyme permission. On success it
 * creates the service, shows a loading dialog, and 300 ms later calls the subclass's
 * startCodeScan. Subclasses report back through setResultCode: any code other than RESULT_OK
 * finishes at once, while RESULT_OK is stored and the page finishes on its next onResume, with the
 * intent from buildResultIntent.
 */
package com.meizu.mznfcpay.alipaycode.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.alipaycode.AlipayService;
import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.ui.activity.AbsMeizuPayActivity;
import com.meizu.mznfcpay.util.PermissionUtils;

public abstract class BaseCodeTransActivity extends AbsMeizuPayActivity {

    protected AlipayService codeScanner;

    private Integer resultCode;
    private com.meizu.common.widget.LoadingDialog loadingDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());
        PermissionUtils.checkFlymePermission(this, new PermissionUtils.PermissionCheckListener() {
            @Override
            public void OnCheckFlymePermissionResult(boolean result) {
                if (result) {
                    startScanWithLoading();
                } else {
                    // A denied permission closes the page without setting any result.
                    finish();
                }
            }
        });
    }

    abstract void parseIntent(Intent intent);

    private void startScanWithLoading() {
        // The service is created only after permission is granted, so codeScanner stays null on
        // denial; onDestroy checks for that.
        codeScanner = new AlipayService(this, 11);
        // The scan starts 300 ms later and is skipped if by then the page is finishing or
        // destroyed. The loading dialog below is shown at once, before the delayed scan runs.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    startCodeScan();
                }
            }
        }, 300);
        loadingDialog2 = new com.meizu.common.widget.LoadingDialog(this);
        loadingDialog2.setMessage(R.string.loading);
        loadingDialog2.show();
    }

    abstract void startCodeScan();

    /**
     * Set the result which will be set to the intent back to calling activity.
     */
    protected void setResultCode(int code) {
        resultCode = code;
        // RESULT_OK is only stored here; finishing waits for the next onResume. Any other code
        // finishes right away.
        if (resultCode != RESULT_OK) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent resultIntent = buildResultIntent();
        // Falls back to RESULT_FIRST_USER if no code was stored.
        setResult(resultCode != null ? resultCode : RESULT_FIRST_USER, resultIntent);
        finish();
    }

    abstract Intent buildResultIntent();

    @Override
    protected void onResume() {
        super.onResume();
        Logger.withTag(getLogTag()).i("On resume, result code:" + resultCode);
        // A stored code means a result is already known, so coming back to the page finishes it
        // with that code. On the first resume after creation the code is still null and nothing
        // happens.
        if (resultCode != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.withTag(getLogTag()).i("Resume from alipay, result code:" + resultCode);
                    finishWithResult();
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.withTag(getLogTag()).i("On stop.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.withTag(getLogTag()).i("On destroy.");
        // Dismisses the dialog and releases the service. codeScanner can be null here when the
        // permission was denied.
        dismissLoading();
        if (codeScanner != null) {
            codeScanner.destroy();
            codeScanner = null;
        }
    }

    public abstract String getLogTag();

    /**
     * Dismiss the loading in main thread.
     */
    protected void dismissLoadingSafely() {
        // Posts the dismissal to the main thread, so callers on other threads can use it; on the
        // main thread runOnUiThread runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    @Override
    public void dismissLoading() {
        // Only a dialog that is showing gets dismissed and set to null; one that is not showing
        // stays referenced.
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }
}
