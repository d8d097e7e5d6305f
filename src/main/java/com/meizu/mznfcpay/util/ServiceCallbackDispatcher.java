/*
 * Hands a ready ICardWalletService to each ServiceCallback in its list, then forgets them;
 * getInstance lazily creates one shared dispatcher.
 */
package com.meizu.mznfcpay.util;

import com.meizu.cardwallet.ICardWalletService;

import java.util.ArrayList;

public class ServiceCallbackDispatcher {

    private ArrayList<ServiceCallback> callbacks;

    /**
     * Does nothing while the list is null or empty. After delivery the list is cleared, so each
     * callback receives one service only.
     */
    public void dispatchService(ICardWalletService service) {
        if (callbacks != null && callbacks.size() > 0) {
            for (ServiceCallback callback : callbacks) {
                callback.onServiceReady(service);
            }

            callbacks.clear();
        }
    }

    public interface ServiceCallback {

        void onServiceReady(ICardWalletService service);
    }

    public static ServiceCallbackDispatcher instance;

    public static ServiceCallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new ServiceCallbackDispatcher();
        }

        return instance;
    }
}
