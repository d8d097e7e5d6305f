/*
 * Wraps one car key operation response: a result code and message, request and response actions,
 * key and user ids, a detail status and a generic data payload. Instances are either parsed from
 * JSON with Gson or built locally by the success and failure factories, whose codes come from
 * CarKeyConstants.ResultStatus.
 */
package com.meizu.mznfcpay.carkey.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.meizu.mznfcpay.common.constant.CarKeyConstants;
import com.meizu.mznfcpay.common.util.JsonUtil;

import java.lang.reflect.Type;

import androidx.annotation.Keep;

@Keep
public class CarKeyResultModel<T> {
    private String requestAction;
    private int respAction;
    private int resultCode;
    private String resultMsg;
    private String keyId;
    @SerializedName("data")
    private T data;
    private String userId;
    private int detailAction;
    private String detailStatus;

    /**
     * With the raw class, Gson cannot know T, so a JSON object in data comes back as Gson's
     * default map type; the Type overload with a parameterized type gives a typed payload.
     */
    public static CarKeyResultModel from(String data) {
        Gson gson = new Gson();
        return gson.fromJson(data, CarKeyResultModel.class);
    }

    public static CarKeyResultModel from(String data, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(data, type);
    }

    /**
     * Uses the ERROR_UNKNOWN code, so isSuccess on the result returns false.
     */
    public static CarKeyResultModel newFailedInstance(String message) {
        return newFailedInstance(CarKeyConstants.ResultStatus.ERROR_UNKNOWN.getCode(), message);
    }

    public static CarKeyResultModel newFailedInstance(int code, String message) {
        CarKeyResultModel carKeyResultModel = new CarKeyResultModel();
        carKeyResultModel.setResultCode(code);
        carKeyResultModel.setResultMsg(message);
        return carKeyResultModel;
    }

    public static CarKeyResultModel newSuccessInstance(String message) {
        CarKeyResultModel carKeyResultModel = new CarKeyResultModel();
        carKeyResultModel.setResultCode(CarKeyConstants.ResultStatus.SUCCESS.getCode());
        carKeyResultModel.setResultMsg(message);
        return carKeyResultModel;
    }

    public String getRequestAction() {
        return requestAction;
    }


    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * 结果码
     *
     * @see CarKeyConstants.ResultStatus
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * 结果信息
     */
    public String getResultMsg() {
        return resultMsg;
    }

    /**
     * 获取请求结果中的数据主体
     */
    public T getData() {
        return data;
    }

    /**
     * 获取请求结果对应的JSON字符串
     */
    public String getDataString() {
        if (data == null)
            return null;
        return JsonUtil.toJsonWithFormat(data, false);
    }

    /**
     * Setters return this so the factories and other callers can chain the code and message.
     */
    public CarKeyResultModel setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public CarKeyResultModel setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
        return this;
    }

    /**
     * 是否请求成功
     */
    public boolean isSuccess() {
        return getResultCode() == CarKeyConstants.ResultStatus.SUCCESS.getCode();
    }

    /**
     * 获取返回错误信息
     */
    public String getMessage(String defaultMessage) {
        // A null or empty resultMsg falls back to defaultMessage.
        if (!TextUtils.isEmpty(resultMsg))
            return resultMsg;
        return defaultMessage;
    }

    public int getDetailAction() {
        return detailAction;
    }

    public void setDetailAction(int detailAction) {
        this.detailAction = detailAction;
    }

    public String getDetailStatus() {

        // Falls back to respAction as text when detailStatus is null or empty; for example,
        // respAction 3 with no detailStatus gives the string 3.
        if (!TextUtils.isEmpty(detailStatus))
            return detailStatus;
        return String.valueOf(respAction);
    }

    public void setDetailStatus(String detailStatus) {
        this.detailStatus = detailStatus;
    }

    @Override
    public String toString() {
        // data is rendered through getDataString, so a null payload prints as null rather than as
        // JSON.
        return "CarKeyResultModel{" +
                "requestAction='" + requestAction + '\'' +
                ", respAction='" + respAction + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", userId='" + userId + '\'' +
                ", keyId='" + keyId + '\'' +
                ", detailAction='" + detailAction + '\'' +
                ", detailStatus='" + detailStatus + '\'' +
                ", data=" + getDataString() +
                '}';
    }

}
