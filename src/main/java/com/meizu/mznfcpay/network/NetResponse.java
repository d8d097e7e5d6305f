package com.meizu.mznfcpay.network;

/**
 * A backend reply read by NetRequest: the envelope's code and message, its value read as the type
 * the caller asked for, and the raw body. Success is code 200, as for every backend reply.
 */
public class NetResponse<T> {
    private int code;
    private String message;
    private T data;
    private String body;

    public NetResponse(int code, String message, T data, String body) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.body = body;
    }

    /**
     * Only 200 counts as success. Any other code fails, including the -1 that ResponseParser gives
     * for a body that is not an envelope.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getBody() {
        return body;
    }
}
