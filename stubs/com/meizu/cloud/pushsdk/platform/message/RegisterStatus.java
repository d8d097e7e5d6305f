/*
 * Stand-in for the maker's push SDK class com.meizu.cloud.pushsdk.platform.message.RegisterStatus (not
 * served by any registry): the push service's reply to a registration, with the push id it gave.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicStatus {
    private String pushId;

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{pushId='" + pushId + "', " + super.toString() + "}";
    }
}
