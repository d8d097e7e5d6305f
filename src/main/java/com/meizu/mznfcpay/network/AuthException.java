/*
 * Checked exception for a request's authorization failure; RESPONSE_CODE holds 401, HTTP's
 * Unauthorized status.
 */
package com.meizu.mznfcpay.network;

public class AuthException extends Exception {
    public final static int RESPONSE_CODE = 401;

    public AuthException() {
    }

    public AuthException(String msg) {
        super(msg);
    }
}
