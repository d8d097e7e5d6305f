/*
 * Obtains the SecurityGuardManager instance for the given context when constructed, logging any
 * failure instead of propagating it.
 */
package com.alipay.android.phone.inside.security;

import android.content.ContextWrapper;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

/**
 * @description :安全管家的封装类
 */
public class SecBody {

    public SecBody(ContextWrapper contextWrapper) {
        try {
            SecurityGuardManager.getInstance(contextWrapper);
        } catch (Throwable exp) {

            // Catching Throwable means Errors as well as Exceptions are only logged, so
            // construction never fails.
            LoggerFactory.getExceptionLogger().logException("security", "SecBodyInitEx", exp);
        }
    }
}
