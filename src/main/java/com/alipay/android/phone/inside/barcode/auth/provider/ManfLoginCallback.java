/*
 * Receives the result of the login that ManfAuthProvider started and wakes the thread waiting on
 * that provider's lock. A completed login merges its bundle into the shared result bundle; an
 * exception only logs. Either way loginDone is set and all waiters are notified.
 */
package com.alipay.android.phone.inside.barcode.auth.provider;

import android.os.Bundle;

import com.alipay.android.phone.inside.framework.service.IInsideServiceCallback;
import com.alipay.android.phone.inside.log.api.LoggerFactory;

/**
 * Callback for the external login. Both outcomes must notify the provider's lock, or the waiting
 * thread stays blocked for the full 90 seconds.
 */
class ManfLoginCallback implements IInsideServiceCallback {
    final ManfAuthProvider provider;
    /**
     * The waiter reads this bundle after it wakes; it is filled in place.
     */
    final Bundle result;

    public ManfLoginCallback(ManfAuthProvider provider, Bundle result) {
        this.provider = provider;
        this.result = result;
    }

    public void onLoginResult(Bundle res) {
        LoggerFactory.getTraceLogger().verbose("auth", "startLogin result：" + res);
        // The result is copied into the shared bundle before notifying, so the waiter sees the
        // status once it wakes.
        result.putAll(res);


        synchronized (ManfAuthProvider.getLoginLock(provider)) {
            // Set under the same lock before notifyAll, so a waiter that tests loginDone under
            // that lock never misses a notify that came before it began waiting.
            provider.loginDone = true;
            ManfAuthProvider.getLoginLock(provider).notifyAll();
        }
    }

    @Override
    public void onComplted(Object obj) {
        // The object must be a Bundle, or the cast fails.
        onLoginResult((Bundle) obj);
    }

    @Override
    public void onException(Throwable th) {
        // Nothing is written to the result here, so the waiter finds no loginStatus and reports
        // failure.
        LoggerFactory.getExceptionLogger().addException("auth", "LoginAuthEndEx", th);

        synchronized (ManfAuthProvider.getLoginLock(provider)) {
            provider.loginDone = true;
            ManfAuthProvider.getLoginLock(provider).notifyAll();
        }
    }
}
