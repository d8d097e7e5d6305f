/*
 * Records the status string of one applet, identified by its aid, and prints both in one line.
 */
package com.meizu.business.bean;

import androidx.annotation.Keep;

/**
 * cpu内部applet卡片的状态
 */
@Keep
public class AppletStatus {
    @Keep
    private String aid;
    @Keep
    private String status;

    @Keep
    public String getStatus() {
        return status;
    }

    @Keep
    public void setStatus(String status) {
        this.status = status;
    }

    @Keep
    public String getAid() {
        return aid;
    }

    @Keep
    public void setAid(String aid) {
        this.aid = aid;
    }

    @Override
    @Keep
    public String toString() {
        // Unset fields print as null, e.g. aid "A0", no status gives "aid:A0,status:null".
        return "aid:" + aid + ",status:" + status;
    }
}
