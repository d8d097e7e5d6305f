package com.meizu.mznfcpay.model;

import androidx.annotation.Keep;

/**
 * Reply of the app's own server, parsed by Gson: {"code":200,"message":"...","value":{...}}.
 * Code 200 means success; value holds the payload of type T.
 */
@Keep
public class ResultModel<T> {
    /**
     * Stays 0 when the reply has no code, which isSuccess treats as failure.
     */
    private int code;
    private String message;
    private T value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public boolean isSuccess() {
        // Only exactly 200 counts. Any other code, including other 2xx codes, is a failure.
        return code == 200;
    }

    @Override
    public String toString() {
        // Prints message and value in full, value through its own toString.
        return "ResultModel{code=" + code + ", message=" + message + ", value=" + value + "}";
    }
}
