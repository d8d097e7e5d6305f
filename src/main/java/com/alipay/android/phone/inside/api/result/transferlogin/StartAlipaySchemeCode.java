/*
 * Supplies the success and failure codes for jumping to the Alipay scheme. Both are listed
 * statically at class load, and parse maps a raw code string back onto the matching constant.
 */
package com.alipay.android.phone.inside.api.result.transferlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述     跳转支付宝scheme的错误码
 */
public class StartAlipaySchemeCode extends ResultCode {
    /**
     * Shares its "1000" and "8000" values with sibling classes, so a bare code string cannot tell
     * this outcome apart from theirs without knowing which parse to call.
     */
    public static final StartAlipaySchemeCode SUCCESS = new StartAlipaySchemeCode("1000", "跳转成功");

    public static final StartAlipaySchemeCode FAILED = new StartAlipaySchemeCode("8000", "跳转失败");

    private static final List<StartAlipaySchemeCode> mCodeList = new ArrayList<StartAlipaySchemeCode>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
    }

    public StartAlipaySchemeCode(String value, String msg) {
        super(value, msg);
    }

    /**
     * Returns the first matching registered constant, for example "1000" gives SUCCESS; an
     * unmatched or null input gives null.
     */
    public static StartAlipaySchemeCode parse(String value) {
        for (StartAlipaySchemeCode transferLoginInfoCode : mCodeList) {
            if (TextUtils.equals(value, transferLoginInfoCode.getValue())) {
                return transferLoginInfoCode;
            }
        }
        return null;
    }

}
