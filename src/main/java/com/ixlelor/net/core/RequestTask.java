/*
 * Adapts a NetRequest to the BaseRequestTask lifecycle: onPrepare switches to POST and copies the
 * URL, cache type and common params from the request, the body is the request's JSON, and replies
 * are parsed by request.parseResponse. Results and errors are delivered to the request's listener,
 * and the task reports itself as not enabled when the request has no listener.
 */
package com.ixlelor.net.core;

import com.ixlelor.net.NetRequest;
import com.ixlelor.net.NetworkException;
import com.ixlelor.net.ResponseCallback;
import com.ixlelor.net.ScreenUtils;
import com.ixlelor.net.bean.BaseResponseData;

public class RequestTask extends BaseRequestTask {
    private final NetRequest request;

    public RequestTask(NetRequest netRequest) {
        this.request = netRequest;
    }

    @Override
    protected boolean isEnabled() {
        return this.request.hasListener();
    }

    @Override
    protected void onStart() {
    }

    @Override
    public byte[] getResponseBytes() throws Exception {
        // Returns the outgoing POST body: the request JSON's toString, encoded with the platform
        // default charset.
        return this.request.getRequestJson().toString().getBytes();
    }

    @Override
    protected void onPrepare() throws Exception {
        super.onPrepare();
        setPostRequest(true);
        setUrl(this.request.getUrl());
        setCacheType(this.request.getCacheType());
        setCommonParams(this.request.getCommonParams());
        this.request.buildRequest();
    }

    @Override
    protected void onUnknownError() {
        ResponseCallback responseCallback = this.request.getListener();
        if (responseCallback != null) {
            // Failures reach the listener as error data that ScreenUtils.toErrorData builds from
            // an exception; here the exception comes from the base class's createException.
            responseCallback.onResult(ScreenUtils.toErrorData(createException("unknown exception, throwable is null"), true));
        }
    }

    @Override
    protected boolean validate(String reply, boolean isFromCache) throws Exception {
        // validate's result is whatever parseResponse returns for the raw reply text, with
        // isFromCache passed along so the parser knows whether the text came from the cache.
        return this.request.parseResponse(reply, isFromCache);
    }

    @Override
    protected void onResultBean() {
        ResponseCallback responseCallback = this.request.getListener();
        if (responseCallback != null) {
            BaseResponseData data = this.request.getData();
            // A parse that left no data is reported to the listener as error 1003 instead of
            // passing null.
            if (data != null) {
                responseCallback.onResult(data);
            } else {
                responseCallback.onResult(ScreenUtils.toErrorData(new NetworkException(1003, "unknown exception, result bean is null"), true));
            }
        }
    }

    @Override
    protected String getTag() {
        return this.request.getDataString();
    }
}
