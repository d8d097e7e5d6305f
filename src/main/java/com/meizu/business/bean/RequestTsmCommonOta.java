/*
 * Extends MzRequest with two underscored string fields, default_aid and aid_version, whose
 * accessor names keep the underscores.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

@Keep
public class RequestTsmCommonOta extends MzRequest {

    @Keep
    private String default_aid;
    @Keep
    private String aid_version;

    @Keep
    public String getDefault_aid() {
        return default_aid;
    }

    @Keep
    public void setDefault_aid(String default_aid) {
        this.default_aid = default_aid;
    }

    @Keep
    public String getAid_version() {
        return aid_version;
    }

    @Keep
    public void setAid_version(String aid_version) {
        this.aid_version = aid_version;
    }

}
