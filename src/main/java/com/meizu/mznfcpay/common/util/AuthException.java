/*
 * Checked exception for an authorization failure; RESPONSE_CODE holds HTTP status 401.
 */
package com.meizu.mznfcpay.common.util;

public class AuthException extends Exception {
    public static final int RESPONSE_CODE = 401;

    public AuthException() {
    }

    public AuthException(String message) {
        super(message);
    }
}
