/*
 * Base response bean whose resp_code and resp_msg strings are inherited by ResponseGetCmdList and
 * ResponseDefaultOrIgnoreAidInfo, which add their own data lists.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

@Keep
public class ResponseTsmCommonOta {

    @Keep
    private String resp_code;

    @Keep
    private String resp_msg;

    public ResponseTsmCommonOta() {
        super();
    }

    @Keep
    public String getResp_code() {
        return resp_code;
    }

    @Keep
    public void setResp_code(String resp_code) {
        this.resp_code = resp_code;
    }

    @Keep
    public String getResp_msg() {
        return resp_msg;
    }

    @Keep
    public void setResp_msg(String resp_msg) {
        this.resp_msg = resp_msg;
    }

}
