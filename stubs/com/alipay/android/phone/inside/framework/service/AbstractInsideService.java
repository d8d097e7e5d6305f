/*
 * Stand-in for the Alipay "inside" SDK framework class com.alipay.android.phone.inside.framework.service.AbstractInsideService
 * (not served by any registry): a service written as startForResult; start and start-with-callback run it and pass
 * the result on.
 */
package com.alipay.android.phone.inside.framework.service;

import android.content.Context;

import com.alipay.android.phone.inside.framework.LauncherApplication;

public abstract class AbstractInsideService<P, R> implements IInsideService<P, R> {

    public Context getContext() {
        return LauncherApplication.getContext();
    }

    @Override
    public void start(P params) throws Exception {
        startForResult(params);
    }

    @Override
    public void start(IInsideServiceCallback<R> callback, P params) throws Exception {
        R result;
        try {
            result = startForResult(params);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onException(e);
            }
            return;
        }
        if (callback != null) {
            callback.onComplted(result);
        }
    }
}
