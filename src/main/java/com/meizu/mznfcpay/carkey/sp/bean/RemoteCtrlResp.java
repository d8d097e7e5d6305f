/*
 * Holds the reply to a remote command and classifies its operationResult code, read as a string:
 * "1" is success, "2" is failure and "3" is still executing. Gson fills the fields from the
 * annotated keys.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class RemoteCtrlResp {
    @SerializedName("description")
    private String description;
    @SerializedName("descriptionCode")
    private String descriptionCode;
    @SerializedName("operationResult")
    private String operationResult;
    @SerializedName("requestId")
    private String requestId;

    public String getDescription() {
        return this.description;
    }

    public String getDescriptionCode() {
        return this.descriptionCode;
    }

    public String getOperationResult() {
        return this.operationResult;
    }

    public String getRequestId() {
        return this.requestId;
    }

    /**
     * True when the result is neither "1" nor "2" but a requestId came back; this includes result
     * "3", a null result and any other code. Example: result "3" with a non-empty requestId gives
     * true, while result "1" gives false whatever the requestId.
     */
    public boolean isCmdSent() {
        return !isOpSuccess() && !isOpFailure() && !TextUtils.isEmpty(this.requestId);
    }

    public boolean isOpExecuting() {
        return "3".equals(getOperationResult());
    }

    public boolean isOpFailure() {
        return "2".equals(getOperationResult());
    }

    public boolean isOpSuccess() {
        return "1".equals(getOperationResult());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionCode(String descriptionCode) {
        this.descriptionCode = descriptionCode;
    }

    public void setOperationResult(String operationResult) {
        this.operationResult = operationResult;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
