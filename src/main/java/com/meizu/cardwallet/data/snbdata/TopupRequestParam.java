/*
 * Holds the three string values of a top-up request (extra info, instance id and token) as plain
 * getters and setters, with no checks, defaults or formatting.
 */
package com.meizu.cardwallet.data.snbdata;

public class TopupRequestParam {
    private String extra_info;
    private String instance_id;
    private String token;

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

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
}
