/*
 * Simple result holding a success flag, a code and a message. Only the flag can be set, through
 * the constructor or setSuccess, so toString always shows code 0 and message null.
 */
package com.meizu.mznfcpay.entrancecard.model;

public class OperationResult2 {

    private boolean success;
    private int code;
    private String message;

    public OperationResult2(boolean success) {
        super();
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean ret) {
        this.success = ret;
    }

    @Override
    public String toString() {
        return "Result{" + "success=" + success + ", code=" + code + ", message=" + message + "}";
    }
}
