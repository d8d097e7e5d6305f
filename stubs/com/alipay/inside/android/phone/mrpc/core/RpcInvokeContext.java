// Stand-in for the inside SDK's mobile-RPC call context com.alipay.inside.android.phone.mrpc.core.RpcInvokeContext
// (not served by any registry): the headers a facade proxy sends with each call, and the headers of
// the gateway's last answer.
package com.alipay.inside.android.phone.mrpc.core;

import java.util.HashMap;
import java.util.Map;

public class RpcInvokeContext {
    private final Map<String, String> requestHeaders = new HashMap<>();
    private volatile Map<String, String> responseHeaders = new HashMap<>();

    public void setRequestHeaders(Map<String, String> headers) {
        requestHeaders.clear();
        if (headers != null) {
            requestHeaders.putAll(headers);
        }
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public void setResponseHeaders(Map<String, String> headers) {
        responseHeaders = headers;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
