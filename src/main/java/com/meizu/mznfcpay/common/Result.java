/*
 * Carries an operation's outcome: a success flag, a string error code, a message and an untyped
 * payload. Instance setters return this so calls can chain. The static helpers accept a null
 * Result and then skip the write or return a default instead of throwing.
 */
package com.meizu.mznfcpay.common;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meizu.mznfcpay.common.util.NumberUtils;

import java.lang.reflect.Type;

@Keep
public class Result {
    /**
     * Starts as "0", so a fresh Result, even one built by newFailure, reports code 0 until
     * setErrCode changes it.
     */
    private String errCode = "0";
    private String message;
    private boolean success;
    private Object data;

    public Result() {
    }

    public Result(boolean success) {
        this.success = success;
    }

    /**
     * Falls back to defaultValue when result is null or errCode is null or empty; because errCode
     * starts as "0", the fallback appears after setErrCode(null) or setErrCode("").
     */
    public static String getErrorCode(Result result, String defaultValue) {
        return result == null ? defaultValue : (TextUtils.isEmpty(result.errCode) ? defaultValue : result.errCode);
    }

    public static String getMessage(Result result, String defaultValue) {
        return result == null ? defaultValue : (TextUtils.isEmpty(result.message) ? defaultValue : result.message);
    }

    public static <DATA> DATA getData(Result result) {
        return result == null ? null : (DATA) result.getData();
    }

    /**
     * Returns the given data rather than the Result, as setSuccessData also does, so a caller can
     * store and return the payload in one expression even when result is null.
     */
    public static <DATA> DATA setData(Result result, DATA data) {
        if (result != null) {
            result.setData(data);
        }

        return data;
    }

    public static <DATA> DATA setSuccessData(Result result, DATA data) {
        if (result != null) {
            result.setData(data).setSuccess(true);
        }

        return data;
    }

    public static Result setErrCode(Result result, String errCode) {
        return result == null ? result : result.setErrCode(errCode);
    }

    public static Result setMessage(Result result, String message) {
        if (result != null) {
            result.message = message;
        }

        return result;
    }

    public static Result setSuccess(Result result, boolean success) {
        return result == null ? result : result.setSuccess(success);
    }

    /**
     * Replaces an empty message as well as a null one, since TextUtils.isEmpty is true for both
     * null and "".
     */
    public static Result setMessageIfNull(Result result, String message){
        if(result != null && TextUtils.isEmpty(result.message)){
            result.message = message;
        }
        return result;
    }

    public static void setSuccess(Result result) {
        if (result != null) {
            result.setSuccess(true);
        }
    }

    public static Result newFailure() {
        return new Result(false);
    }

    public static Result newSuccess() {
        return new Result(true);
    }

    public String getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }

    public <DATA> DATA getData() {
        return (DATA) data;
    }

    /**
     * Returns data unchanged when its runtime class is exactly the given Type, so subclasses and
     * parameterized types do not match. Otherwise a String payload is parsed as JSON, so {"id":1}
     * with a bean class yields a filled bean. Any other payload gives null.
     */
    @SuppressWarnings("unchecked")
    public <DATA> DATA getData(Type type) {
        if (data != null && data.getClass() == type) {
            return (DATA) data;
        }

        if (data instanceof String) {
            return new Gson().fromJson(((String) data), type);
        }

        return null;
    }

    public String getMessage(String defaultValue) {
        return TextUtils.isEmpty(message) ? defaultValue : message;
    }

    public Result setMessage(String message) {
        this.message = message;
        return this;
    }

    public Result setData(Object data) {
        this.data = data;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public Result setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    @Override
    public String toString() {
        return "Result{" +
                "success=" + success +
                ", message=" + message +
                ", data=" + (data == null ? "null" : (data instanceof String ? data : ("Not-Empty " + data.getClass().getName()))) +
                '}';
    }

    /**
     * Passes errCode to NumberUtils.toInt with -1 as the default value, while the static
     * getErrorCode of the same name returns the raw string.
     */
    public int getErrorCode() {
        return NumberUtils.toInt(errCode, -1);
    }

    public Result setErrCode(String errCode) {
        this.errCode = errCode;
        return this;
    }

    public Result setErrCode(int ErrCode) {
        this.errCode = String.valueOf(ErrCode);
        return this;
    }
}
