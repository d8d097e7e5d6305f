package com.meizu.mznfcpay.export.digitalkey;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.mznfcpay.export.service.IExportServiceCallback;

import log.Logger2;

/**
 * Digital-key requests of the general SDK handled by the wallet itself (the car-key state lives in
 * com.meizu.mznfcpay.dk.DigitalKeyManager). No request action of this kind is named anywhere in
 * the app, so none is supported: {@link #isSupported} is false and {@link #handle} answers
 * "unsupported" (result_code -1).
 */
public class DigitalKeyManager {
    private static final String TAG = "ExportDigitalKeyManager";
    private static DigitalKeyManager instance;
    private static final java.util.Set<String> ACTIONS = java.util.Collections.emptySet();

    /**
     * Built lazily under the class lock, so concurrent callers share one instance. After
     * release(), the next call builds a new one.
     */
    public static synchronized DigitalKeyManager getInstance() {
        if (instance == null) {
            instance = new DigitalKeyManager();
        }
        return instance;
    }

    public static boolean isSupported(String requestAction) {
        return requestAction != null && ACTIONS.contains(requestAction);
    }

    public void handle(String requestAction, Bundle in, Bundle out, IExportServiceCallback callback) {
        answerUnsupported(requestAction, out, callback);
    }

    /**
     * This only drops the shared reference. Code still holding the old instance keeps using it.
     */
    public void release() {
        synchronized (DigitalKeyManager.class) {
            instance = null;
        }
    }

    /**
     * Out must not be null. It is filled before the callback, so the caller sees request_action
     * and result_code -1. With a null callback the answer stays only in out. A failed remote call
     * is logged, not thrown.
     */
    static void answerUnsupported(String requestAction, Bundle out, IExportServiceCallback callback) {
        Logger2.info(TAG, "unsupported " + requestAction);
        out.putString("request_action", requestAction);
        out.putInt("result_code", -1);
        if (callback != null) {
            try {
                callback.onResult(out);
            } catch (RemoteException e) {
                Logger2.info(TAG, "callback failed: " + e.getMessage());
            }
        }
    }
}
