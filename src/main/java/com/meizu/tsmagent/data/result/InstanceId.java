/*
 * Wraps one instance_id string; its accessors are named getCplc and setCplc but read and write
 * instance_id.
 */
package com.meizu.tsmagent.data.result;

import androidx.annotation.Keep;

@Keep
public class InstanceId {

    @Keep
    private String instance_id;

    @Keep
    public String getCplc() {
        return instance_id;
    }

    @Keep
    public void setCplc(String cplc) {
        this.instance_id = cplc;
    }

}
