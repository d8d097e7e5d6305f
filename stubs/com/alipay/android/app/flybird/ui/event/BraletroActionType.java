// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.event.BraletroActionType: one
// action of a cashier template page, read from its JSON ({"action": {"name": ..., "params": {...}}}
// or the action object itself). The SDK's rules are not in the tree; ours: an action whose name
// has no "loc:" prefix goes to the server and is guarded against double taps; "type": "delay"
// marks an action run like an onload action after a delay. The name holds the page's events,
// separated by ';': "loc:<event>" or "loc:<event>('arg','arg',...)" picks the event of that action
// name (Type below); any other name is a submit to the server. "ajax": true submits without the
// loading view; "netErrorCode" and "logFieldEndCode" are passed on as given.
package com.alipay.android.app.flybird.ui.event;

import com.alipay.android.app.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BraletroActionType {
    /** The events a page may raise, by their action name. */
    public enum Type {
        None("loc:none"), ShowTpl("loc:showtpl"), Log("loc:log"), ReadSms("loc:readsms"), Submit("submit"),
        Auth("loc:auth"), Bncb("loc:bncb"), ReLoad("loc:reload"), Scan("loc:scan"), Operation("loc:operation"),
        Swload("loc:swload"), Bnvb("loc:bnvb"), Back("loc:back"), Exit("loc:exit"), Share("loc:share"),
        SetResult("loc:setresult"), Feedback("loc:feedback"), ScanFace("loc:scanface"), VerifyId("loc:verifyid"),
        WapPay("loc:wappay"), OpenWeb("loc:openweb"), Redo("loc:redo"), Login("loc:login"),
        CashierMain("loc:cashiermain"), ReadPhoneNum("loc:readphonenum"), ReturnData("loc:returndata"),
        OpenUrl("loc:openurl"), Alert("loc:alert"), Alipay("loc:alipay"), Continue("loc:continue");

        private final String mAction;
        private String[] mParams;

        Type(String action) {
            mAction = action;
        }

        public String getmAction() {
            return mAction;
        }

        public void setParams(String[] params) {
            mParams = params;
        }

        static Type of(String action) {
            for (Type type : values()) {
                if (type.mAction.equalsIgnoreCase(action)) {
                    return type;
                }
            }
            return null;
        }
    }

    /** One event of an action with its arguments. */
    public static class EventType {
        public final Type mType;
        private final String[] mParams;

        EventType(Type type, String[] params) {
            mType = type;
            mParams = params;
        }

        public String[] getParams() {
            return mParams;
        }

        @Override
        public String toString() {
            return mType.name();
        }
    }

    private String name;
    private JSONObject params;
    private String type;
    private int delayTime;
    private String actionData;
    private boolean ajax;
    private String netErrorCode;
    private int logFieldEndCode;
    private EventType[] current;

    public BraletroActionType() {
    }

    /** An action of one event, with the event's current arguments. */
    public BraletroActionType(Type eventType) {
        current = new EventType[] {new EventType(eventType, eventType.mParams)};
    }

    public void parseAction(JSONObject json) {
        JSONObject action = json.has("action") ? json.optJSONObject("action") : json;
        if (action == null) {
            action = json;
        }
        name = action.optString("name", "");
        params = action.optJSONObject("params");
        type = action.optString("type", "");
        actionData = json.toString();
        ajax = action.optBoolean("ajax", false);
        netErrorCode = action.optString("netErrorCode", null);
        logFieldEndCode = action.optInt("logFieldEndCode", 0);
        current = parseEvents(name);
    }

    private static EventType[] parseEvents(String name) {
        List<EventType> events = new ArrayList<>();
        for (String part : name.split(";")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            String action = part;
            String[] args = null;
            int open = part.indexOf('(');
            if (part.startsWith("loc:") && open > 0 && part.endsWith(")")) {
                action = part.substring(0, open);
                String inner = part.substring(open + 1, part.length() - 1).trim();
                args = inner.isEmpty() ? new String[0] : inner.split("'\\s*,\\s*'");
                for (int i = 0; i < args.length; i++) {
                    args[i] = args[i].replaceAll("^'|'$", "");
                }
            }
            Type type = action.startsWith("loc:") ? Type.of(action) : Type.Submit;
            if (type != null) {
                events.add(new EventType(type, args));
            }
        }
        return events.toArray(new EventType[0]);
    }

    public EventType[] getCurrent() {
        return current;
    }

    /** The arguments of the action's first event. */
    public String[] getActionParams() {
        return current == null || current.length == 0 ? null : current[0].getParams();
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    /** The action's params as text values. */
    public Map<String, String> getParamsMap() {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, params.optString(key));
            }
        }
        return map;
    }

    /** Actions built here come from a page, never from the cashier itself. */
    public boolean ismIsFromLocalEvent() {
        return false;
    }

    public boolean isAjax() {
        return ajax;
    }

    public String getNetErrorCode() {
        return netErrorCode;
    }

    public int getmLogFieldEndCode() {
        return logFieldEndCode;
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
}
