package com.meizu.cardwallet;

/**
 * Notified once a service binding is ready; the object needs casting by the receiver.
 */
public interface IServiceConnCallback {

    /**
     *
     * @param service : the service object
     */
     void onServiceConnected(Object service);
}
