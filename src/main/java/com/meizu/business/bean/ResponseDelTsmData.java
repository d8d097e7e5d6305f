/*
 * Holds the resp_code and resp_msg strings returned for deleted TSM data; it repeats these two
 * fields itself rather than extending ResponseTsmCommonOta.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

/**
 * 已删除tsm数据服务器返回 bean
 */
@Keep
public class ResponseDelTsmData {
    @Keep
    private String resp_code;
    @Keep
    private String resp_msg;

    public ResponseDelTsmData() {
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
