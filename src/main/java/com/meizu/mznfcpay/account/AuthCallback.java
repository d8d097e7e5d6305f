package com.meizu.mznfcpay.account;

import android.content.Intent;

public interface AuthCallback {

    void onToken(String token);

    /**
     * Fail to get auth token, 'state' is an error code.
     *
     * @see AuthTokenException
     */
    void onError(int state);

    /**
     * Called when an account login is required.
     */
    boolean onLoginRequired(Intent loginIntent);

    void onCancel();


}
