/*
 * Stand-in for the Alipay "inside" SDK framework interface com.alipay.android.phone.inside.framework.service.IInsideServiceCallback
 * (not served by any registry): how an inside service hands back its result or its failure.
 */
package com.alipay.android.phone.inside.framework.service;

public interface IInsideServiceCallback<R> {
    void onComplted(R result);

    void onException(Throwable e);
}
