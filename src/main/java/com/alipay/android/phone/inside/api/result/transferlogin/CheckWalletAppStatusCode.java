/*
 * Gives success and failure codes for checking whether the wallet app exists and supports transfer
 * login. Both are kept in a static list that parse searches to turn a code string back into a
 * constant.
 */
package com.alipay.android.phone.inside.api.result.transferlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述     检测钱包是否存在及支持转登操作码
 */
public class CheckWalletAppStatusCode extends ResultCode {
    /**
     * The values 1000 and 8000 are shared with other transfer-login code classes, but each class's
     * parse searches only its own list, so "1000" here yields this class's SUCCESS.
     */
    public static final CheckWalletAppStatusCode SUCCESS = new CheckWalletAppStatusCode("1000", "检测成功");

    public static final CheckWalletAppStatusCode FAILED = new CheckWalletAppStatusCode("8000", "检测失败");

    private static final List<CheckWalletAppStatusCode> mCodeList = new ArrayList<CheckWalletAppStatusCode>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
    }

    public CheckWalletAppStatusCode(String value, String msg) {
        super(value, msg);
    }

    /**
     * The match is exact and case-sensitive, so anything other than "1000" or "8000" returns null.
     */
    public static CheckWalletAppStatusCode parse(String value) {
        for (CheckWalletAppStatusCode transferLoginInfoCode : mCodeList) {
            if (TextUtils.equals(value, transferLoginInfoCode.getValue())) {
                return transferLoginInfoCode;
            }
        }
        return null;
    }

}
