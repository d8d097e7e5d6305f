// Stand-in for the login SDK's com.alipay.user.mobile.biz.AliUserSdkLoginBiz and the login gateway
// behind it. No account server is here: a token logs in only when a test has accepted it
// (acceptToken); any other token gets the gateway's "token invalid" answer, 6603.
package com.alipay.user.mobile.biz;

import android.content.Context;

import com.alipay.user.mobile.login.LoginParam;
import com.alipay.user.mobile.rpc.vo.mobilegw.login.UnifyLoginRes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AliUserSdkLoginBiz {
    public static final String CODE_SUCCESS = "1000";
    public static final String CODE_TOKEN_INVALID = "6603";

    private static volatile AliUserSdkLoginBiz sInstance;
    private static final Map<String, String> ACCEPTED_TOKENS = new ConcurrentHashMap<>();

    private final Context context;

    private AliUserSdkLoginBiz(Context context) {
        this.context = context;
    }

    public static synchronized AliUserSdkLoginBiz getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AliUserSdkLoginBiz(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** The account server's side of a trust token: the token stands for this user. */
    public static void acceptToken(String token, String userId) {
        ACCEPTED_TOKENS.put(token, userId);
    }

    public static void clearAcceptedTokens() {
        ACCEPTED_TOKENS.clear();
    }

    public Context getContext() {
        return context;
    }

    public UnifyLoginRes unifyLogin(LoginParam param) {
        UnifyLoginRes res = new UnifyLoginRes();
        String userId = param == null || param.token == null ? null : ACCEPTED_TOKENS.get(param.token);
        if (userId == null) {
            res.code = CODE_TOKEN_INVALID;
            res.msg = "token invalid";
        } else {
            res.code = CODE_SUCCESS;
            res.userId = userId;
            res.token = param.token;
        }
        return res;
    }
}
