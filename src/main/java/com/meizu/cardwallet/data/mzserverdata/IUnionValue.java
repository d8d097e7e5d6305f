package com.meizu.cardwallet.data.mzserverdata;

/**
 * 用于 解析 云闪付等 两层结构的 resp
 */
public interface IUnionValue {
    /**
     * Result code read from the inner value, not the HTTP status.
     */
    String getResultCode();
    String getResultMsg();
    boolean isSuccess();
}
