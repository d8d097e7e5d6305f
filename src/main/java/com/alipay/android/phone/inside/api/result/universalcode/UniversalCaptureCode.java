/*
 * Holds the four result codes for scanning a universal code, numbered 9001 to 9004, and resolves a
 * code string or number back to its shared constant, returning null when none matches.
 */
package com.alipay.android.phone.inside.api.result.universalcode;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用扫码结果
 *
 */
public class UniversalCaptureCode extends ResultCode {

    public static final UniversalCaptureCode NEED_AUTH = new UniversalCaptureCode("UniversalCode_9001",  "重新授权");

    public static final UniversalCaptureCode RPC_EXCEPTION = new UniversalCaptureCode( "UniversalCode_9002", "网络异常");

    public static final UniversalCaptureCode NEED_RE_GEN = new UniversalCaptureCode( "UniversalCode_9003", "请重新生成二维码");

    public static final UniversalCaptureCode PARAMS_ERROR = new UniversalCaptureCode( "UniversalCode_9004", "参数异常");

    /**
     * Filled in declaration order by the static block below; both parse overloads search only this
     * list.
     */
    private static final List<UniversalCaptureCode> mCodeList = new ArrayList<UniversalCaptureCode>();
    static {
        mCodeList.add(NEED_AUTH);
        mCodeList.add(RPC_EXCEPTION);
        mCodeList.add(NEED_RE_GEN);
        mCodeList.add(PARAMS_ERROR);
    }

    public UniversalCaptureCode(String value, String description) {
        super(value, description);
    }

    public static UniversalCaptureCode parse(String value) {
        for(UniversalCaptureCode code : mCodeList) {
            if(TextUtils.equals(value, code.getValue())) {
                return code;
            }
        }
        return null;
    }

    /**
     * Builds the string from the number, so parse(9003) finds NEED_RE_GEN, while parse(9000) gives
     * null here even though UniversalAuthCode uses that string.
     */
    public static UniversalCaptureCode parse(int value) {
        return parse("UniversalCode_" + String.valueOf(value));
    }
}
