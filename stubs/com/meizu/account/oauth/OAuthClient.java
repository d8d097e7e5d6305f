/*
 * Stand-in for the maker's account SDK class com.meizu.account.oauth.OAuthClient (not served by any
 * registry). The real one asks the maker's account server with the user's token. That server does not
 * exist here: nobody is signed in, so getUserInfo answers onError(401), unless a test has set the signed-in
 * user's info with setUserInfo; then a call with a token answers onSuccess with that info.
 */
package com.meizu.account.oauth;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthClient {
    public static final int ERROR_NOT_SIGNED_IN = 401;

    private static volatile JSONObject userInfo;

    private final Context context;
    private final String scope;

    public OAuthClient(Context context, String scope) {
        this.context = context;
        this.scope = scope;
    }

    /** Sets (or with null clears) the signed-in user's info that getUserInfo gives; for tests. */
    public static void setUserInfo(JSONObject info) {
        userInfo = info;
    }

    public void getUserInfo(String token, OAuthCallback callback) {
        if (callback == null) {
            return;
        }
        JSONObject info = userInfo;
        if (info == null || TextUtils.isEmpty(token)) {
            callback.onError(ERROR_NOT_SIGNED_IN, "not signed in");
            return;
        }
        try {
            callback.onSuccess(new JSONObject(info.toString()));
        } catch (JSONException e) {
            callback.onError(ERROR_NOT_SIGNED_IN, e.getMessage());
        }
    }
}
