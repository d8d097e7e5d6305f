/*
 * Gives synchronous token access through an AuthTokenManager that has no callback. getToken passes
 * AuthTokenException through, while getTokenOrNull prints it and returns null. Both block on
 * AccountManager, so they belong off the main thread.
 */
package com.meizu.mznfcpay.account;

import android.content.Context;

/**
 * 获取 Auth Token 的提供类.
 */
public class AuthTokenProvider implements AuthTokenSource {

    private Context appContext;
    private AuthTokenManager tokenManager;

    public AuthTokenProvider(Context context) {
        // Delegates to the no-argument constructor so tokenManager is created before the context
        // is stored.
        this();
        this.appContext = context.getApplicationContext();
    }

    public AuthTokenProvider() {
        tokenManager = new AuthTokenManager();
    }

    @Override
    public String getToken(boolean invalidate) throws AuthTokenException {
        return tokenManager.getTokenSync(invalidate);
    }

    public String getTokenOrNull(boolean invalidate) {
        String token = null;
        try {
            token = tokenManager.getTokenSync(invalidate);
        } catch (AuthTokenException e) {
            e.printStackTrace();
        }
        return token;
    }
}
