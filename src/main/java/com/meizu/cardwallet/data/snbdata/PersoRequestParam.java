/*
 * Carries request parameters, a fixed set of instance_id, token and operation plus one extension
 * parameter, extra_info, in a Serializable holder.
 */
package com.meizu.cardwallet.data.snbdata;

import java.io.Serializable;

public class PersoRequestParam implements Serializable {
    //固定参数
    private String instance_id;
    private String token;
    private String operation;
    //扩展参数
    private String extra_info;

    public String getInstance_id() {
        return instance_id;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOperation(String operation) {

        this.operation =  operation;
    }
    public String getOperation() {
        return operation;
    }

    /**
     * The accessors for extra_info use the ExtraInfo spelling rather than the field name.
     */
    public void setExtraInfo(String extra_info) {
        this.extra_info = extra_info;
    }
    public String getExtraInfo() {

        return extra_info;
    }
}
