/*
 * Generic server response holding a string data payload, a response timestamp, and a result code
 * and message. isSuccess compares the code with the success value, and toString renders the object
 * through GsonUtils with the flag true, where the result classes pass false.
 */
package com.meizu.tsmagent.data.snbdata;

import androidx.annotation.Keep;

import com.meizu.tsmagent.buscard.snbutils.GsonUtils;

@Keep
public class BaseResponse {

    /**
     * Kept as a plain string, so any structure inside it has to be parsed by whoever reads it.
     */
    @Keep
    protected String data;
    @Keep
    protected String response_time_stamp;
    @Keep
    protected String result_code;
    @Keep
    protected String result_msg;

    @Keep
    public String getResult_code() {
        return result_code;
    }

    /**
     * Named setResp_code, but it writes result_code, the same field getResult_code reads.
     */
    @Keep
    public void setResp_code(String resp_code) {
        this.result_code = resp_code;
    }

    @Keep
    public String getResp_time_stamp() {
        return response_time_stamp;
    }

    /**
     * The accessors say resp_time_stamp, while the field is named response_time_stamp.
     */
    @Keep
    public void setResp_time_stamp(String resp_time_stamp) {
        this.response_time_stamp = resp_time_stamp;
    }

    @Keep
    public String getResult_msg() {
        return result_msg;
    }

    @Keep
    public void setResult_msg(String result_msg) {
        this.result_msg = result_msg;
    }

    @Keep
    @Override
    public String toString() {
        return GsonUtils.toJson(this,true);
    }

    @Keep
    public String getData() {
        return data;
    }

    @Keep
    public void setData(String data) {
        this.data = data;
    }

    /** True when the server reports success, result code "0000". */
    @Keep
    public boolean isSuccess() {
        // Putting the constant first means a null result code returns false instead of throwing.
        return "0000".equals(result_code);
    }

}
