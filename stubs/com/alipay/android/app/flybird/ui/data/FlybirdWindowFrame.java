// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.data.FlybirdWindowFrame: one
// page (frame) the cashier server sent for a trade: its template id, whether back may return past
// it, the trade's end code, memo and result text, the user, the preferred keyboard (-1 none), and
// the result string handed to the caller (resultStatus={..};memo={..};result={..}); a template page
// (window type 1) sent in a page action also has its template text and data. Window types: 0
// transition, 1 template, 2 toast, 3 dialog. A page is a success when its end code is 9000.
package com.alipay.android.app.flybird.ui.data;

import com.alipay.android.app.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FlybirdWindowFrame {
    private int bizId;
    private String tpId;
    private boolean noBack;
    private String endCode;
    private String memo;
    private String result;
    private String userId;
    private int keyboardStatus = -1;
    private int windowType;
    private String tplString;
    private JSONObject templateContentData;

    public static String getCallResult(String prefix, String status, String memo) {
        return (prefix == null ? "" : prefix) + "resultStatus={" + status + "};memo={" + (memo == null ? "" : memo)
                + "};result={}";
    }

    /**
     * A page's return-data params as the trade's result: resultStatus, memo, result (text or absent),
     * extendInfo (object or absent), doNotExit (false unless given).
     */
    public static Map<String, Object> getCallResult(JSONObject params) {
        Map<String, Object> result = new HashMap<>();
        if (params == null) {
            params = new JSONObject();
        }
        result.put("resultStatus", params.optString("resultStatus", null));
        result.put("memo", params.optString("memo", null));
        result.put("result", params.optString("result", null));
        result.put("extendInfo", params.optJSONObject("extendInfo"));
        result.put("doNotExit", params.optBoolean("doNotExit", false));
        return result;
    }

    /** The caller's result string for this frame; "" while the frame has no end code. */
    public String formatResult() {
        if (endCode == null || endCode.isEmpty()) {
            return "";
        }
        return "resultStatus={" + endCode + "};memo={" + (memo == null ? "" : memo) + "};result={"
                + (result == null ? "" : result) + "}";
    }

    public void setmBizId(int bizId) {
        this.bizId = bizId;
    }

    public String getmTpId() {
        return tpId;
    }

    public void setmTpId(String tpId) {
        this.tpId = tpId;
    }

    public boolean isNoBack() {
        return noBack;
    }

    public void setNoBack(boolean noBack) {
        this.noBack = noBack;
    }

    public String getEndCode() {
        return endCode;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getKeyboardStatus() {
        return keyboardStatus;
    }

    public void setKeyboardStatus(int keyboardStatus) {
        this.keyboardStatus = keyboardStatus;
    }

    public int getWindowType() {
        return windowType;
    }

    public void setFrameType(int windowType) {
        this.windowType = windowType;
    }

    public boolean isSuccess() {
        return "9000".equals(endCode);
    }

    public void setmTplString(String tplString) {
        this.tplString = tplString;
    }

    public void setmTemplateContentData(JSONObject templateContentData) {
        this.templateContentData = templateContentData;
    }

    public JSONObject getmTemplateContentData() {
        return templateContentData;
    }
}
