/*
 * Provides the codes saying whether transfer login is supported, with success meaning supported
 * and failure meaning not supported. Both are held in a static list that parse searches to turn a
 * code string back into a constant.
 */
package com.alipay.android.phone.inside.api.result.transferlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述     转登录是否支持
 */
public class TransferLoginInfoCode extends ResultCode {
    /**
     * The value "1000" is reused by the other transfer-login code classes, and here it means
     * transfer login is supported.
     */
    public static final TransferLoginInfoCode SUCCESS = new TransferLoginInfoCode("1000", "支持转登");

    public static final TransferLoginInfoCode FAILED = new TransferLoginInfoCode("8000", "不支持转登");

    private static final List<TransferLoginInfoCode> mCodeList = new ArrayList<TransferLoginInfoCode>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
    }

    public TransferLoginInfoCode(String value, String msg) {
        super(value, msg);
    }

    /**
     * Iterates the two listed codes and returns the one whose value equals the input; "1000" gives
     * SUCCESS, and null or any other string gives null.
     */
    public static TransferLoginInfoCode parse(String value) {
        for (TransferLoginInfoCode transferLoginInfoCode : mCodeList) {
            if (TextUtils.equals(value, transferLoginInfoCode.getValue())) {
                return transferLoginInfoCode;
            }
        }
        return null;
    }

}
