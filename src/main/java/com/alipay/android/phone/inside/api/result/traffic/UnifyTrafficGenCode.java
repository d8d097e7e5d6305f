/*
 * Lists the outcomes of generating a ride code: success, general failure and illegal parameters.
 * The three are registered in a static list, and parse maps a code string back to its constant.
 */
package com.alipay.android.phone.inside.api.result.traffic;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述    统一生成乘车码，返回时的错误码
 */
public class UnifyTrafficGenCode extends ResultCode {

    public static final UnifyTrafficGenCode SUCCESS = new UnifyTrafficGenCode("unify_traffic_gen_code_9000", "生成乘车码，成功。");

    public static final UnifyTrafficGenCode FAILED = new UnifyTrafficGenCode("unify_traffic_gen_code_8000", "生成乘车码，失败，请重试。");

    public static final UnifyTrafficGenCode PARAMS_ILLEGAL = new UnifyTrafficGenCode("unify_traffic_gen_code_8001", "生成乘车码，参数非法，请重试。");

    private static final List<UnifyTrafficGenCode> mCodeList = new ArrayList<UnifyTrafficGenCode>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILED);
        mCodeList.add(PARAMS_ILLEGAL);
    }

    /**
     * Passes only the value to ResultCode; a code built this way is not added to the list, so
     * parse never returns it.
     */
    public UnifyTrafficGenCode(String value) {
        super(value);
    }

    public UnifyTrafficGenCode(String value, String msg) {
        super(value, msg);
    }

    /**
     * Scans SUCCESS, FAILED and PARAMS_ILLEGAL in that order, so "unify_traffic_gen_code_8001"
     * returns PARAMS_ILLEGAL, while unknown or null input returns null.
     */
    public static UnifyTrafficGenCode parse(String value) {
        for (UnifyTrafficGenCode code : mCodeList) {
            if (TextUtils.equals(value, code.getValue())) {
                return code;
            }
        }
        return null;
    }

}
