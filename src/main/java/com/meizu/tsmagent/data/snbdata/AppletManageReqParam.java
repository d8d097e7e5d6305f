/*
 * Request parameters for managing an applet: an operation, the target instance_id and an
 * extra_info string, each set separately and null until set.
 */
package com.meizu.tsmagent.data.snbdata;

import androidx.annotation.Keep;

@Keep
public class AppletManageReqParam {

    // The param include: instance_id (AID) operation extra_info
    @Keep
    private String operation;
    @Keep
    private String instance_id;
    @Keep
    private String extra_info;

    @Keep
    public void setOperation(String operation) {
        this.operation = operation;
    }

    @Keep
    public String getOperation() {
        return operation;
    }

    @Keep
    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    @Keep
    public String getInstance_id() {
        return instance_id;
    }

    /**
     * The accessor is spelled ExtraInfo, while the stored field keeps the underscore name
     * extra_info.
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
