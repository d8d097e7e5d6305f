/*
 * Generic response wrapper holding a request id, a success flag, a result code and message, and a
 * payload of type T. The code and message are read from the JSON keys "result_code" and
 * "result_msg", and each setter returns this so calls can be chained.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.annotations.SerializedName;

public class DckResp<T> {
    String reqId;
    /**
     * Nothing here ties success to resultCode; each is stored on its own.
     */
    boolean success;
    @SerializedName("result_msg")
    String resultMsg;
    @SerializedName("result_code")
    String resultCode;
    /**
     * When parsed with Gson, T is known only if the caller gives the full parameterized type.
     */
    T data;

    public T getData() {
        return data;
    }

    public String getReqId() {
        return reqId;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public DckResp<T> setData(T data) {
        this.data = data;
        return this;
    }

    public DckResp<T> setReqId(String reqId) {
        this.reqId = reqId;
        return this;
    }

    public DckResp<T> setResultCode(String resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    /**
     * The setter name differs from the field, but it writes resultMsg, which maps to "result_msg".
     */
    public DckResp<T> setResultMessage(String resultMessage) {
        this.resultMsg = resultMessage;
        return this;
    }

    public DckResp<T> setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
