package com.meizu.mznfcpay.export;

import android.os.Bundle;
import android.os.RemoteException;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.mznfcpay.export.service.IExportServiceCallback;

/**
 * Keeps the calling app's callback while a request goes on in a screen the export service
 * started (the factory-reset card wipe), so that the screen can hand the result back to that app.
 */
public class SessionManager {
    private static final String TAG = "SessionManager";
    private static final SessionManager INSTANCE = new SessionManager();

    private IExportServiceCallback callback;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setCallback(IExportServiceCallback callback) {
        this.callback = callback;
    }

    public synchronized IExportServiceCallback getCallback() {
        return callback;
    }

    /** Hands the result to the kept callback; false when there is none or the caller is gone. */
    public boolean sendResult(Bundle result) {
        // The callback is read under the lock but called outside it, so a slow caller does not
        // block setCallback.
        IExportServiceCallback cb = getCallback();
        if (cb == null) {
            Logger.warn(TAG, "sendResult: no callback");
            return false;
        }
        try {
            // The callback stays kept after sending, until setCallback replaces it.
            cb.onResult(result);
            return true;
        } catch (RemoteException e) {
            Logger.warn(TAG, "sendResult failed: " + e.getMessage());
            return false;
        }
    }
}
