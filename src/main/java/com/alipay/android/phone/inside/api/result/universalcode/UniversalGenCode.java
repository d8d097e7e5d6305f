/*
 * Defines the five result codes for generating a universal code, numbered 7000 to 7004, each a
 * ResultCode carrying a code string and a message. A static list collects them after they are
 * built. The two parse methods look a code up in that list, so results can be compared by
 * reference.
 */
package com.alipay.android.phone.inside.api.result.universalcode;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用生码结果
 *
 */
public class UniversalGenCode extends ResultCode {

    /**
     * 生码结果码 成功
     */
    public static final UniversalGenCode SUCCESS = new UniversalGenCode("UniversalCode_7000","生码成功");

    /**
     * 生码结果码 需要重新授权
     */
    public static final UniversalGenCode NEED_AUTH = new UniversalGenCode("UniversalCode_7001", "重新授权");

    /**
     * 生码结果码 网络异常
     */
    public static final UniversalGenCode RPC_EXCEPTION = new UniversalGenCode("UniversalCode_7002", "网络异常");

    /**
     * 生码结果码 参数异常
     */
    public static final UniversalGenCode PARAMS_ERROR = new UniversalGenCode("UniversalCode_7003", "参数异常");

    /**
     * 生码结果码 需要重新生成
     */
    public static final UniversalGenCode NEED_RE_GEN = new UniversalGenCode( "UniversalCode_7004","生码失败，请重试");

    private static final List<UniversalGenCode> mCodeList = new ArrayList<UniversalGenCode>();
    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(NEED_AUTH);
        mCodeList.add(RPC_EXCEPTION);
        mCodeList.add(PARAMS_ERROR);
        mCodeList.add(NEED_RE_GEN);
    }

    public UniversalGenCode(String value, String description) {
        super(value, description);
    }

    /**
     * Scans the list in order and returns the first match by TextUtils.equals. An unmatched value,
     * such as UniversalCode_8000 from the poll codes, yields null.
     */
    public static UniversalGenCode parse(String value) {
        for(UniversalGenCode code : mCodeList) {
            if(TextUtils.equals(value, code.getValue())) {
                return code;
            }
        }
        return null;
    }

    /**
     * For example, parse(7004) builds "UniversalCode_7004" and returns NEED_RE_GEN.
     */
    public static UniversalGenCode parse(int value) {
        return parse("UniversalCode_" + String.valueOf(value));
    }
}
