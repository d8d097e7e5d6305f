/*
 * Adds an aid_version string and a list of AidInfo entries to the resp_code and resp_msg inherited
 * from ResponseTsmCommonOta.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ResponseDefaultOrIgnoreAidInfo extends ResponseTsmCommonOta {
    @Keep
    private String aid_version;
    /**
     * The field is named data but its accessors expose it as aid_info_list; the list is stored as
     * given, not copied.
     */
    @Keep
    private List<AidInfo> data;

    @Keep
    public String getAid_version() {
        return aid_version;
    }

    @Keep
    public void setAid_version(String aid_version) {
        this.aid_version = aid_version;
    }

    @Keep
    public List<AidInfo> getAid_info_list() {
        return data;
    }

    @Keep
    public void setAid_info_list(List<AidInfo> data) {
        this.data = data;
    }
}
