package com.meizu.mznfcpay.export.digitalkey;

import android.os.Bundle;

import com.meizu.mznfcpay.export.service.IExportServiceCallback;

/**
 * Digital-key requests of the general SDK that are dispatched to the car-key side. No request
 * action of this kind is named anywhere in the app, so none is supported: {@link #isSupported}
 * is false and {@link #handle} answers "unsupported" (result_code -1).
 */
public class DigitalKeyDispatcher {
    private static final DigitalKeyDispatcher INSTANCE = new DigitalKeyDispatcher();
    /**
     * The set is empty, so isSupported is false for every action, null included, until an action
     * is added here.
     */
    private static final java.util.Set<String> ACTIONS = java.util.Collections.emptySet();

    public static DigitalKeyDispatcher getInstance() {
        return INSTANCE;
    }

    public static boolean isSupported(String requestAction) {
        return requestAction != null && ACTIONS.contains(requestAction);
    }

    /**
     * The input bundle is never read. Out gets the unsupported answer and goes to the callback.
     */
    public void handle(String requestAction, Bundle in, Bundle out, IExportServiceCallback callback) {
        DigitalKeyManager.answerUnsupported(requestAction, out, callback);
    }
}
