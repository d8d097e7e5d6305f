// Stand-in for the vendor network library's com.elterix.net.RequestManager (outside code).
package com.elterix.net;

import com.elterix.net.parser.IResponseParser;
import com.elterix.net.requestor.GetRequestor;
import com.elterix.net.requestor.PostRequestor;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends requests with OkHttp to the backend address setting: post/get with a listener run
 * asynchronously, without one they block and return the reply.
 */
public class RequestManager {
    private static RequestManager sInstance;
    protected final OkHttpClient client = new OkHttpClient();

    protected RequestManager() {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public Response post(RequestParams params) throws IOException {
        return client.newCall(toBackend(new PostRequestor(params).buildRequest())).execute();
    }

    public Response get(RequestParams params) throws IOException {
        return client.newCall(toBackend(new GetRequestor(params).buildRequest())).execute();
    }

    public void post(RequestParams params, OnResponseListener listener) {
        enqueue(toBackend(new PostRequestor(params).buildRequest()), params.getParser(), listener);
    }

    public void get(RequestParams params, OnResponseListener listener) {
        enqueue(toBackend(new GetRequestor(params).buildRequest()), params.getParser(), listener);
    }

    /** Sends the request to the backend address setting (see BackendAddress). */
    private static Request toBackend(Request request) {
        return request.newBuilder().url(BackendAddress.rewrite(request.urlString())).build();
    }

    public void cancel(Object tag) {
        client.cancel(tag);
    }

    @SuppressWarnings("unchecked")
    private void enqueue(Request request, final IResponseParser parser, final OnResponseListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                if (listener != null) {
                    listener.onFailure(-1, String.valueOf(e));
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (listener == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    listener.onSuccess(parser != null ? parser.parse(response) : response.body().string());
                } else {
                    listener.onFailure(response.code(), response.body().string());
                }
            }
        });
    }
}
