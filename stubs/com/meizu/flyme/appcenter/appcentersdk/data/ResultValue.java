// Stand-in for the app-center SDK's server reply com.meizu.flyme.appcenter.appcentersdk.data.ResultValue (the maker's
// SDK, not in the tree): {code, message, value}, read with fastjson.
package com.meizu.flyme.appcenter.appcentersdk.data;

public class ResultValue<T> {
    private int code;
    private String message;
    private T value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ResultValue{code=" + code + ", message=" + message + ", value=" + value + "}";
    }
}
