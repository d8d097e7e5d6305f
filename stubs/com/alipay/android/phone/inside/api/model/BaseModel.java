/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.api.model.BaseModel: the parameters common to every operation request; T is the operation's result code type (not served by any registry).
 */
package com.alipay.android.phone.inside.api.model;

import com.alipay.android.phone.inside.api.result.ResultCode;

public abstract class BaseModel<T extends ResultCode> {
    private String appKey;
    private String pushDeviceId;
    private String appName;
    private boolean trojan;
    private boolean prisonBreak;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getPushDeviceId() {
        return pushDeviceId;
    }

    public void setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isTrojan() {
        return trojan;
    }

    public void setTrojan(boolean trojan) {
        this.trojan = trojan;
    }

    public boolean isPrisonBreak() {
        return prisonBreak;
    }

    public void setPrisonBreak(boolean prisonBreak) {
        this.prisonBreak = prisonBreak;
    }
}
