package com.meizu.mznfcpay.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.util.PermissionUtils;

import unionpay.PermissionHelper;

/**
 * Where an app URL ("meizupay://host/path?...", from another app, a browser or a home page item)
 * enters: the URL (the intent's data, or its "url" extra) goes to H5RequestHandler, which opens
 * the screen it names. Routes other than the payment SDK's run only once the user agreed to the
 * app's terms. The page closes at once, unless the URL started a UnionPay pay whose result it
 * waits for (request 35); that result goes back to the caller as "pay_result".
 */
public class H5EntryActivity extends Activity {
    private static final String TAG = "H5EntryActivity";
    /**
     * Request code the pay is started with. onActivityResult only acts on this code.
     */
    static final int REQUEST_UNION_PAY = 35;

    private final HybridCallback callback = new HybridCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Logger.info(TAG, "onCreate: " + intent.getData());
        // The handler fills the callback before returning, and it is read right after. Whether the
        // user agreed to the terms is passed as the last argument.
        H5RequestHandler.handleIntent(this, intent, callback, PermissionUtils.isPermissionGranted());
        // The page stays open only when the handler set finishPage to false, so it can get the pay
        // result in onActivityResult.
        if (callback.shouldFinishPage()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNION_PAY) {
            // A result of 0 gives RESULT_OK; any other value gives RESULT_CANCELED.
            int result = PermissionHelper.getUnionPayResult(data);
            Logger.info(TAG, "pay " + callback.getTradeNumber() + " (" + callback.getChannel() + "): " + result);
            setResult(result == 0 ? RESULT_OK : RESULT_CANCELED,
                    new Intent().putExtra("pay_result", result).putExtra("tn", callback.getTradeNumber()));
            finish();
        }
    }
}
