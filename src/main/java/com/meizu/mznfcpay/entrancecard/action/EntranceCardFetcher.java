package com.meizu.mznfcpay.entrancecard.action;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.mznfcpay.entrancecard.model.AccountVerifyResult;
import com.meizu.mznfcpay.job.ResponseCallback;
import com.meizu.mznfcpay.network.MzServerManager;

public class EntranceCardFetcher {
    /**
     * The callback runs on the main thread exactly once: with the server result, or with
     * AccountVerifyResult.parse(null) after the 5 second timeout.
     */
    public static void verifyPassword(final String cardPwd, final ResponseCallback<AccountVerifyResult> callback) {
        new Thread() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                callback.onResponse(AccountVerifyResult.parse(null));
                                return;
                            default:
                                return;
                        }
                    }
                };
                // Deliver an empty result if the server does not answer within 5 seconds.
                handler.sendEmptyMessageDelayed(1, 5000);
                final AccountVerifyResult result = MzServerManager.verifyPassword(cardPwd);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels the pending timeout so the callback does not fire a second time;
                        // when the timeout already fired, the late result is dropped.
                        if (!handler.hasMessages(1)) {
                            return;
                        }
                        handler.removeMessages(1);
                        callback.onResponse(result);
                    }
                });
            }
        }.start();
    }
}
