/*
 * Defines the success and failure codes for creating an SSO token. Both are registered in a static
 * list so that parse can resolve a code string to the shared constant.
 */
package com.alipay.android.phone.inside.api.result.transferlogin;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述     创建sso token，返回错误码
 */
public class SsoTokenCreatCode extends ResultCode {
    /**
     * The same "1000" and "8000" strings appear in the other transfer-login code classes; parse
     * here only ever returns instances of this class.
     */
    public static final SsoTokenCreatCode SUCCESS = new SsoTokenCreatCode("1000", "Token创建成功");

    public static final SsoTokenCreatCode FAILED = new SsoTokenCreatCode("8000", "Token创建失败");

    private static final List<SsoTokenCreatCode> mCodeList = new ArrayList<SsoTokenCreatCode>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
    }

    public SsoTokenCreatCode(String value, String msg) {
        super(value, msg);
    }

    /**
     * Uses TextUtils.equals against each listed value, so "1000" gives SUCCESS, while null, empty
     * or any other string gives null.
     */
    public static SsoTokenCreatCode parse(String value) {
        for (SsoTokenCreatCode transferLoginInfoCode : mCodeList) {
            if (TextUtils.equals(value, transferLoginInfoCode.getValue())) {
                return transferLoginInfoCode;
            }
        }
        return null;
    }

}
