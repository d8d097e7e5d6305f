/*
 * Generic reply holder whose type parameter T is the type of resp_data, so one class serves every
 * reply. @Keep keeps the field names as written.
 */
package com.meizu.business.snbbean;

import androidx.annotation.Keep;

/** Reply of the order/script server: resp_code ("0"/"0000" on success), resp_msg and resp_data. */
@Keep
public class SnbResponse<T> {
    @Keep
    private String resp_code;
    @Keep
    private String resp_msg;
    /**
     * OtaContextTask uses a raw SnbResponse and casts this value to ResponseData.
     */
    @Keep
    private T resp_data;

    public String getResp_code() {
        return resp_code;
    }

    public void setResp_code(String resp_code) {
        this.resp_code = resp_code;
    }

    public String getResp_msg() {
        return resp_msg;
    }

    public void setResp_msg(String resp_msg) {
        this.resp_msg = resp_msg;
    }

    public T getResp_data() {
        return resp_data;
    }

    public void setResp_data(T resp_data) {
        this.resp_data = resp_data;
    }
}
