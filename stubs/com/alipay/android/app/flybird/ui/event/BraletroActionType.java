// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.event.BraletroActionType: one
// action of a cashier template page, read from its JSON ({"action": {"name": ..., "params": {...}}}
// or the action object itself). The SDK's rules are not in the tree; ours: an action whose name
// has no "loc:" prefix goes to the server and is guarded against double taps; "type": "delay"
// marks an action run like an onload action after a delay.
package com.alipay.android.app.flybird.ui.event;

import com.alipay.android.app.json.JSONObject;

public class BraletroActionType {
    private String name;
    private JSONObject params;
    private String type;
    private int delayTime;

    public void parseAction(JSONObject json) {
        JSONObject action = json.has("action") ? json.optJSONObject("action") : json;
        if (action == null) {
            action = json;
        }
        name = action.optString("name", "");
        params = action.optJSONObject("params");
        type = action.optString("type", "");
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    public boolean ismNeedForbidDuplicateState() {
        return name != null && !name.isEmpty() && !name.startsWith("loc:");
    }

    public boolean isDelayEventType() {
        return "delay".equals(type);
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getDelayTime() {
        return delayTime;
    }
}
