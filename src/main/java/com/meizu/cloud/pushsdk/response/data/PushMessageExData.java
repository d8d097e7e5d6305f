/*
 * Extends MzPushMessage with activity, click type and push timestamp values, matching the
 * same-named fields of MessageData. It only stores them, and clickType defaults to 0.
 */
package com.meizu.cloud.pushsdk.response.data;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;

public class PushMessageExData extends MzPushMessage {
    private String activity;
    private int clickType;
    /**
     * Kept as the raw string, with no parsing into a time value.
     */
    private String pushTimestamp;

    public String getActivity() {
        return activity;
    }

    public int getClickType() {
        return clickType;
    }

    public String getPushTimestamp() {
        return pushTimestamp;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setPushTimestamp(String pushTimestamp) {
        this.pushTimestamp = pushTimestamp;
    }
}
