/*
 * Stand-in for the maker's account SDK interface com.meizu.account.oauth.OAuthCallback (not served by any
 * registry): the answer of an account-server call.
 */
package com.meizu.account.oauth;

import org.json.JSONObject;

public interface OAuthCallback {
    void onSuccess(JSONObject result);

    void onError(int code, String message);
}
