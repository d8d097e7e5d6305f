// Stand-in for the instalment-pay SDK's request body base (outside code): service and method of the call.
package com.ixlelor.net.bean;

public class BaseRequest {
    private final String service;
    private final String method;

    public BaseRequest(String service, String method) {
        this.service = service;
        this.method = method;
    }

    public String getService() {
        return service;
    }

    public String getMethod() {
        return method;
    }
}
