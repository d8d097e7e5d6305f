// Stand-in for the smart access-card (door-card) SDK's card bean com.elterix.smartAC.common.bean.SmartCard (outside code, not
// in the tree): a door card the server lists for this SE, by its app code and name; its AID is filled in on the phone.
package com.elterix.smartAC.common.bean;

public class SmartCard {
    private final String appCode;
    private final String name;
    private String aid;

    public SmartCard(String appCode, String name) {
        this.appCode = appCode;
        this.name = name;
    }

    public String getAppCode() {
        return appCode;
    }

    public String getName() {
        return name;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
}
