package com.meizu.mznfcpay.network;

import com.meizu.mznfcpay.account.AuthTokenException;

/**
 * Told by NetRequest when a request cannot be authorised: no token could be had (the user must sign
 * in), or the server refused the token twice. Both do nothing unless overridden.
 */
public class AuthErrorCallback {

    /**
     * NetRequest calls this instead of returning a response, and its execute then returns null.
     */
    public void onAuthTokenError(AuthTokenException e) {
    }

    public void onAuthError(AuthException e) {
    }
}
