/*
 * Adds a list of CmdInfo entries to the inherited resp_code and resp_msg.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep

public class ResponseGetCmdList extends ResponseTsmCommonOta {
    @Keep
    private List<CmdInfo> data;


    /**
     * The field is named data, but these accessors expose it as cmd_info_list.
     */
    @Keep

    public void setCmd_info_list(List<CmdInfo> list) {

        this.data = list;

    }

    @Keep

    public List<CmdInfo> getCmd_info_list() {

        return this.data;

    }

}
