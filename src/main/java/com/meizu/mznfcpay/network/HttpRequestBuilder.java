package com.meizu.mznfcpay.network;

/**
 * A form request to one server endpoint, built up with params and headers and sent by
 * BaseServerAccess.
 */
public class HttpRequestBuilder extends SimpleHttpRequest {

    public HttpRequestBuilder(String url) {
        // Adds nothing to SimpleHttpRequest; params, headers and sending all come from the base
        // class.
        super(url);
    }
}
