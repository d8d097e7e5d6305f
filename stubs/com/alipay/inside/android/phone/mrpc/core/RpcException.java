// Stand-in for the inside SDK's mobile-RPC error com.alipay.inside.android.phone.mrpc.core.RpcException
// (not served by any registry): a failed gateway call with its error code and message.
package com.alipay.inside.android.phone.mrpc.core;

public class RpcException extends RuntimeException {
    private final int code;
    private final String msg;

    public RpcException(int code, String msg) {
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
    }

    public RpcException(int code, String msg, Throwable cause) {
        this(code, msg);
        initCause(cause);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
