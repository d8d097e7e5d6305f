/*
 * Holds a server reply whose fields Gson fills by matching their names to the JSON keys, with the
 * payload kept as a raw JsonObject until a caller asks for it as a typed object. @Keep stops the
 * shrinker from removing or renaming the fields and members that reflection relies on.
 */
package com.meizu.tsmagent.buscard.snbutils;

import androidx.annotation.Keep;

import com.google.gson.JsonObject;

/**
 * a value object representing response from server
 */
@Keep
public class BaseResponse {

    @Keep
    private int status;

    @Keep
    private String message;

    @Keep
    private String response_time_stamp;

    @Keep
    public JsonObject data;

    @Keep
    public BaseResponse() {
    }

    /**
     * get data from JsonObject
     */
    @Keep
    public <T> T getData(Class<T> clazz) {
        // Converts the stored JsonObject back to text and parses it again into clazz, so any class
        // that Gson can map works; returns null when the reply had no data.
        return data != null ? GsonUtils.fromJson(data.toString(), clazz) : null;
    }

    @Keep
    public void setData(JsonObject data) {
        this.data = data;
    }

    @Keep
    public int getStatus() {
        return status;
    }

    @Keep
    public void setStatus(int status) {
        this.status = status;
    }

    @Keep
    public String getMessage() {
        return message;
    }

    @Keep
    public void setMessage(String message) {
        this.message = message;
    }

    @Keep
    public String getResponse_time_stamp() {
        return response_time_stamp;
    }

    @Keep
    public void setResponse_time_stamp(String response_time_stamp) {
        this.response_time_stamp = response_time_stamp;
    }
}
