/*
 * The builder methods fill one SimpleHttpRequest. execute picks the plain path or the token path
 * by whether a callback is set, and send adds the token and retries. The parser defaults to a
 * plain ResponseParser, and the token source is created the first time the token path runs.
 */
package com.meizu.mznfcpay.network;

import com.meizu.mznfcpay.account.AuthTokenException;
import com.meizu.mznfcpay.account.AuthTokenProvider;
import com.meizu.mznfcpay.account.AuthTokenSource;
import com.meizu.mznfcpay.common.log.Logger;

/**
 * A form POST to the backend that reads the reply into a NetResponse. With an error callback set,
 * the request carries the account's token (access_token), is sent once more with a fresh token when
 * the server answers 401, and reports a missing or refused token to the callback instead of
 * returning a response. Without one it goes out with no token. execute returns null when the
 * server gave no reply or the token failed.
 */
public class NetRequest {
    private static final String TAG = "NetRequest";

    private final SimpleHttpRequest request;
    private AuthErrorCallback errorCallback;
    private ResponseParser parser = new ResponseParser();
    /**
     * This stays null until execute first runs with a callback set.
     */
    private AuthTokenSource tokenSource;

    public NetRequest(String url) {
        request = new SimpleHttpRequest(url);
    }

    public NetRequest addParam(String key, String value) {
        request.addParam(key, value);
        return this;
    }

    public NetRequest addHeader(String key, String value) {
        request.addHeader(key, value);
        return this;
    }

    public NetRequest setErrorCallback(AuthErrorCallback callback) {
        errorCallback = callback;
        return this;
    }

    public NetRequest setParser(ResponseParser parser) {
        this.parser = parser;
        return this;
    }

    public <T> NetResponse<T> execute(Class<T> valueClass) {
        String body;
        if (errorCallback == null) {
            try {
                body = request.sync();
            } catch (AuthException e) {
                // On the plain path an auth error is only logged, and the caller just gets null.
                Logger.forTag(TAG).warn("request auth fail:" + request.mUrl);
                return null;
            }
        } else {
            if (tokenSource == null) {
                tokenSource = new AuthTokenProvider();
            }
            try {
                // The first try uses the token source's current token (freshToken false).
                body = send(false);
            } catch (AuthTokenException e) {
                errorCallback.onAuthTokenError(e);
                return null;
            } catch (AuthException e) {
                errorCallback.onAuthError(e);
                return null;
            }
        }
        // Both paths end here, so an empty reply never reaches the parser.
        if (body == null) {
            return null;
        }
        return parser.parse(body, valueClass);
    }

    private String send(boolean freshToken) throws AuthTokenException, AuthException {
        // getToken(true) asks for a new token on the retry. The parameter is added to the same
        // request each time.
        request.addParam("access_token", tokenSource.getToken(freshToken));
        try {
            return request.sync();
        } catch (AuthException e) {
            // Only one retry is made: a second 401 is rethrown, and execute passes it to
            // onAuthError.
            if (freshToken) {
                throw e;
            }
            // The recursion goes at most two calls deep.
            return send(true);
        }
    }
}
