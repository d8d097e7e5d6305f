/*
 * Request parameters made of a token, an operation, an instance_id and an extra_info string, all
 * null until set. It implements Serializable, so an instance can be written with Java
 * serialisation, for example into an Intent extra or a Bundle.
 */
package com.meizu.tsmagent.data.snbdata;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class PersoRequestParam implements Serializable {

    // The param include:  token operation instance_id extra_info
    @Keep
    private String token;
    @Keep
    private String operation;
    @Keep
    private String instance_id;
    @Keep
    private String extra_info;

    @Keep
    public String getInstance_id() {
        return instance_id;
    }

    @Keep
    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    @Keep
    public String getToken() {
        return token;
    }

    @Keep
    public void setToken(String token) {
        this.token = token;
    }

    @Keep
    public void setOperation(String operation) {
        this.operation = operation;
    }

    @Keep
    public String getOperation() {
        return operation;
    }

    /**
     * The accessor is spelled ExtraInfo, while the stored field is extra_info.
     */
    @Keep
    public void setExtraInfo(String extra_info) {
        this.extra_info = extra_info;
    }

    @Keep
    public String getExtraInfo() {
        return extra_info;
    }

}
