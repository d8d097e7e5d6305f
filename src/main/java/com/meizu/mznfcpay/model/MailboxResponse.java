package com.meizu.mznfcpay.model;

import androidx.annotation.Keep;

import com.meizu.mznfcpay.common.Result;

/**
 * Reply of the digital-key (car key) server, parsed by Gson:
 * {"code":200,"message":"...","data":{...}}. Code 200 means success; data holds the payload of
 * type T (a mailbox, a share list, an OEM token...).
 */
@Keep
public class MailboxResponse<T> {
    /**
     * Left at 0 when the reply has no code, so isSuccess is then false.
     */
    private int code;
    private String message;
    private T data;

    public boolean isSuccess() {
        return code == 200;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The numeric code as text, for example 404 gives "404". It gives "200" on success too.
     */
    public String getErrCode() {
        return String.valueOf(code);
    }

    public String getErrMsg() {
        return message;
    }

    /**
     * The same reply as the app's common Result: success flag, code, message and payload.
     */
    public Result toResult() {
        // Success comes from the code, so a 200 reply without data still counts as a success.
        return new Result(isSuccess())
                .setErrCode(getErrCode())
                .setMessage(message)
                .setData(data);
    }

    @Override
    public String toString() {
        return "MailboxResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
