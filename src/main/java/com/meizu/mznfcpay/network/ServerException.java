/*
 * Checked exception carrying the backend's message when a reply's code is not 200.
 */
package com.meizu.mznfcpay.network;

public class ServerException extends Exception {
    public ServerException(String msg) {
        super(msg);
    }
}
