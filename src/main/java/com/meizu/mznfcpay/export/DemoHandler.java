package com.meizu.mznfcpay.export;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.export.service.IExportServiceCallback;

/**
 * The general SDK's sample request ("action_demo"): it shows a calling app that the request
 * channel works by answering at once with result_code 0 and the "data" it was sent, in the out
 * bundle and through the caller's callback.
 */
public class DemoHandler {
    private static final String TAG = "DemoHandler";
    private static final DemoHandler INSTANCE = new DemoHandler();

    public static DemoHandler getInstance() {
        return INSTANCE;
    }

    public void handle(String requestAction, Bundle in, Bundle out, IExportServiceCallback callback) {
        Logger.info(TAG, "handle " + requestAction);
        out.putString("request_action", requestAction);
        out.putInt("result_code", 0);
        // Echoes "data" back; a missing key puts null.
        out.putString("data", in.getString("data"));
        // out is filled before the callback, so a caller without one still gets the answer in out.
        if (callback != null) {
            try {
                callback.onResult(out);
            } catch (RemoteException e) {
                Logger.warn(TAG, "callback failed: " + e.getMessage());
            }
        }
    }
}
