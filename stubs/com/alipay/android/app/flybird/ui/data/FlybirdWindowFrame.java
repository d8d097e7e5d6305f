// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.data.FlybirdWindowFrame: one
// page (frame) the cashier server sent for a trade: its template id, whether back may return past
// it, the trade's end code, memo and result text, the user, the preferred keyboard (-1 none), and
// the result string handed to the caller (resultStatus={..};memo={..};result={..}).
package com.alipay.android.app.flybird.ui.data;

public class FlybirdWindowFrame {
    private int bizId;
    private String tpId;
    private boolean noBack;
    private String endCode;
    private String memo;
    private String result;
    private String userId;
    private int keyboardStatus = -1;

    public static String getCallResult(String prefix, String status, String memo) {
        return (prefix == null ? "" : prefix) + "resultStatus={" + status + "};memo={" + (memo == null ? "" : memo)
                + "};result={}";
    }

    /** The caller's result string for this frame; "" while the frame has no end code. */
    public String formatResult() {
        if (endCode == null || endCode.isEmpty()) {
            return "";
        }
        return "resultStatus={" + endCode + "};memo={" + (memo == null ? "" : memo) + "};result={"
                + (result == null ? "" : result) + "}";
    }

    public int getmBizId() {
        return bizId;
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
}
