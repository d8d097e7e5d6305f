/*
 * Request parameters that pair an instance_id with a token. toString prints only "instance_id:"
 * followed by the id, so the token never appears in that text.
 */
package com.meizu.tsmagent.data.snbdata;

import androidx.annotation.Keep;

@Keep
public class  TopupRequestParam {

    // The param include:  instance_id token
    @Keep
    private String instance_id;
    @Keep
    private String token;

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
    @Override
    public String toString() {
        // A null instance_id prints as "instance_id:null".
        String string = "";
        string += "instance_id:" + instance_id;
        return string + "";
    }

}
