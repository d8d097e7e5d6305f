package com.meizu.mznfcpay.account;

/**
 * 同步方式获取 Flyme auth token 提供者.
 */
public interface AuthTokenSource {
    /**
     * @param invalidate if true, invalidate the old token and create a new one.
     * @return the auth token.
     */
    String getToken(boolean invalidate) throws AuthTokenException;

}
