/*
 * Generic envelope for a server reply: a string result code, a message and a typed payload, mapped
 * by Gson, plus an extra object that is not serialized. Success is decided by parsing the code to
 * an int, and static factories build local success or failure replies without a payload. Callers
 * that want the payload can take it as a typed object, as JSON text, or through the static getter,
 * which returns it only when the reply succeeded.
 */
package com.meizu.cardwallet.buscard.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;

@Keep
public class SnbResultModel<T> {

    @SerializedName("result_code")
    public String resultCode;

    @SerializedName("result_msg")
    private String resultMsg;

    @SerializedName("data")
    private T data;

    private Object extData;

    /**
     * A null or non-numeric code makes parseInt throw NumberFormatException, which is caught here,
     * so the result is -1. For example, "abc" gives -1 and "0" gives 0.
     */
    public int getResultCode() {
        int code = -1;
        try {
            code = Integer.parseInt(resultCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }
        return code;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    /**
     * Returns the data serialized as a JSON string, or null if there is none.
     */
    public String getData() {
        // Serializes the payload again on each call instead of caching the text.
        return data == null ? null : JsonUtil.toJson(data, false);
    }

    /**
     * Because of erasure, the cast is not checked at runtime; a payload of the wrong type only
     * fails later, when a caller reads it as T.
     */
    @SuppressWarnings("unchecked")
    public void setData(Object data) {
        this.data = (T) data;
    }

    /** The data of a successful reply; null for a failed or missing one. */
    public static <T> T getData(SnbResultModel<T> model) {
        return model != null && model.isSuccess() ? model.data : null;
    }

    /** The data as parsed for the model's type argument. */
    public T getDataObj() {
        return data;
    }

    /** The message, or def when there is none. */
    public String getMessage(String def) {
        return resultMsg == null || resultMsg.isEmpty() ? def : resultMsg;
    }

    /**
     * Only code 0 counts as success; an unparsable code (-1) counts as failure.
     */
    public boolean isSuccess() {
        return getResultCode() == 0;
    }

    public boolean isShiftined() {
        return getResultCode() == 2664;
    }

    protected SnbResultModel() {
    }

    public static SnbResultModel newSuccessInstance(String msg) {
        SnbResultModel model = new SnbResultModel();
        model.setResultCode("0");
        model.setResultMsg(msg);
        return model;
    }

    public static SnbResultModel newFailedInstance(String msg) {
        SnbResultModel model = new SnbResultModel();
        model.setResultCode("499999");
        model.setResultMsg(msg);
        return model;
    }

    /**
     * A null code keeps the default failure code set by newFailedInstance(msg).
     */
    public static SnbResultModel newFailedInstance(String code, String msg) {
        SnbResultModel model = newFailedInstance(msg);
        if (code != null) {
            model.setResultCode(code);
        }
        return model;
    }

    public Object getExtData() {
        return extData;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }

}
