/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.api.result.OperationResult: the outcome of one operation (its code, action name and raw result text) (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationResult<T extends ResultCode> {
    private T code;
    private final String action;
    private String result;

    public OperationResult(T code, String action) {
        this.code = code;
        this.action = action;
    }

    public T getCode() {
        return code;
    }

    public void setCode(T code) {
        this.code = code;
    }

    public String getAction() {
        return action;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCodeValue() {
        return code != null ? code.getValue() : null;
    }

    public String getCodeMemo() {
        return code != null ? code.getMemo() : null;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("code", getCodeValue());
            json.put("memo", getCodeMemo());
            json.put("result", result);
        } catch (JSONException e) {
            // only string values are put
        }
        return json.toString();
    }
}
