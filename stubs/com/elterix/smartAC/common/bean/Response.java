// Stand-in for the smart access-card (door-card copy) SDK: an SDK server response; status "0" is OK.
package com.elterix.smartAC.common.bean;

public class Response<T> {
    private final ResponseHeader responseHeader;
    private final T body;

    public Response(ResponseHeader responseHeader, T body) {
        this.responseHeader = responseHeader;
        this.body = body;
    }

    public ResponseHeader getResponseHeader() {
        return responseHeader;
    }

    public T getBody() {
        return body;
    }

    public boolean isOk() {
        return responseHeader != null && "0".equals(responseHeader.getStatusCode());
    }

    /** True while the body is a task process that is still running. */
    public boolean isProcessExecuting() {
        return body instanceof Process && ((Process) body).executing;
    }
}
