/*
 * Stand-in for the Alipay "inside" SDK class com.alipay.android.phone.inside.api.result.ResultCode: a result code value with its memo (not served by any registry).
 */
package com.alipay.android.phone.inside.api.result;

public class ResultCode {
    private final String value;
    private final String memo;

    public ResultCode(String value) {
        this(value, null);
    }

    public ResultCode(String value, String memo) {
        this.value = value;
        this.memo = memo;
    }

    public String getValue() {
        return value;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return value + "(" + memo + ")";
    }
}
