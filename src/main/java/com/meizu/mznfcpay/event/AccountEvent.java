/*
 * Carries the outcome of an auth-token request to subscribers: either a token or an
 * AuthTokenException, never both.
 */
package com.meizu.mznfcpay.event;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.account.AuthTokenException;

@Keep
public class AccountEvent {
    public String token;
    public AuthTokenException exception;

    public AccountEvent(String token) {
        this(token, null);
    }

    public AccountEvent(AuthTokenException exception) {
        this(null, exception);
    }

    /**
     * Both public constructors funnel here, leaving the other field null.
     */
    private AccountEvent(String token, AuthTokenException exception) {
        this.token = token;
        this.exception = exception;
    }
}
