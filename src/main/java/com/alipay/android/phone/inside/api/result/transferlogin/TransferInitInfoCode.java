/*
 * Holds the success and failure codes for fetching the information that transfer login needs at
 * initialization. A static list built at class load lets parse turn a code string into one of the
 * two constants.
 */
package com.alipay.android.phone.inside.api.result.transferlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述     转登录初始化获取信息错误码
 */
public class TransferInitInfoCode extends ResultCode {
    /**
     * Like its siblings, this class uses "1000" for success and "8000" for failure, so which parse
     * is called decides the resulting type.
     */
    public static final TransferInitInfoCode SUCCESS = new TransferInitInfoCode("1000", "获取信息成功");

    public static final TransferInitInfoCode FAILED = new TransferInitInfoCode("8000", "获取信息失败");

    private static final List<TransferInitInfoCode> mCodeList = new ArrayList<TransferInitInfoCode>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
    }

    public TransferInitInfoCode(String value, String msg) {
        super(value, msg);
    }

    /**
     * Checks each registered code in order with an exact string match; "8000" yields FAILED, and
     * null or unknown input yields null.
     */
    public static TransferInitInfoCode parse(String value) {
        for (TransferInitInfoCode transferLoginInfoCode : mCodeList) {
            if (TextUtils.equals(value, transferLoginInfoCode.getValue())) {
                return transferLoginInfoCode;
            }
        }
        return null;
    }

}
