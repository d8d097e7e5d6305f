/*
 * Carries the success and failure codes for saving transfer-login information. A static list
 * filled at class load backs parse, which turns a code string into one of these constants.
 */
package com.alipay.android.phone.inside.api.result.transferlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述     转登录信息保存错误码
 */
public class SaveTransferLoginInfoCode extends ResultCode {
    /**
     * These strings are the same as in the sibling transfer-login code classes, so the class of
     * the result, not its value, tells which operation it belongs to.
     */
    public static final SaveTransferLoginInfoCode SUCCESS = new SaveTransferLoginInfoCode("1000", "保存成功");

    public static final SaveTransferLoginInfoCode FAILED = new SaveTransferLoginInfoCode("8000", "保存失败");

    private static final List<SaveTransferLoginInfoCode> mCodeList = new ArrayList<SaveTransferLoginInfoCode>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
    }

    public SaveTransferLoginInfoCode(String value, String msg) {
        super(value, msg);
    }

    /**
     * Walks the list in order and returns the first code whose value equals the input; for example
     * "8000" gives FAILED, and null or an unlisted value gives null.
     */
    public static SaveTransferLoginInfoCode parse(String value) {
        for (SaveTransferLoginInfoCode transferLoginInfoCode : mCodeList) {
            if (TextUtils.equals(value, transferLoginInfoCode.getValue())) {
                return transferLoginInfoCode;
            }
        }
        return null;
    }

}
