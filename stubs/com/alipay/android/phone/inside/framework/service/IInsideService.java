/*
 * Stand-in for the Alipay "inside" SDK framework interface com.alipay.android.phone.inside.framework.service.IInsideService
 * (not served by any registry): one named service of a plugin, run by ServiceExecutor with a request of type P and a
 * result of type R.
 */
package com.alipay.android.phone.inside.framework.service;

public interface IInsideService<P, R> {
    void start(P params) throws Exception;

    void start(IInsideServiceCallback<R> callback, P params) throws Exception;

    R startForResult(P params) throws Exception;
}
