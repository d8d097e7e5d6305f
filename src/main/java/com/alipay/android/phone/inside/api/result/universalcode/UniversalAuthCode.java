/*
 * Maps authorization result strings of the form UniversalCode_NNNN to seven shared constants, each
 * pairing a code string with a Chinese message through the ResultCode constructor. A static list
 * registers the constants once. Both parse overloads scan that list, so callers get back the same
 * instance and can compare it by reference, or get null for an unknown code.
 */
package com.alipay.android.phone.inside.api.result.universalcode;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用付款码 授权结果
 */
public class UniversalAuthCode extends ResultCode {

    /**
     * 授权结果码 成功
     */
    public static final UniversalAuthCode SUCCESS = new UniversalAuthCode(
            "UniversalCode_9000", "授权成功");

    /**
     * 授权结果码 失败
     */
    public static final UniversalAuthCode FAILURE = new UniversalAuthCode(
            "UniversalCode_8000", "授权失败，请重试");

    /**
     * 授权结果码 参数错误
     */
    public static final UniversalAuthCode PARAMS_ERROR = new UniversalAuthCode(
            "UniversalCode_8001", "授权失败，参数非法");

    /**
     * 授权结果码 超时返回
     */
    public static final UniversalAuthCode TIMEOUT_ERROR = new UniversalAuthCode(
            "UniversalCode_5000", "超时返回");

    /**
     * 授权结果码 支付宝未安装
     */
    public static final UniversalAuthCode ALIPAY_NOT_INSTALL = new UniversalAuthCode(
            "UniversalCode_4000", "支付宝未安装");

    /**
     * 授权结果码 支付宝签名异常
     */
    public static final UniversalAuthCode ALIPAY_SIGN_ERROR = new UniversalAuthCode(
            "UniversalCode_4001", "支付宝签名异常");

    /**
     * 授权结果码 支付宝版本过低
     */
    public static final UniversalAuthCode ALIPAY_VERSION_UNMATCH = new UniversalAuthCode(
            "UniversalCode_4002", "支付宝版本太低");

    /**
     * Declared after the constants because static initialization runs in textual order, so they
     * are already built before the block below adds them.
     */
    private static final List<UniversalAuthCode> mCodeList = new ArrayList<UniversalAuthCode>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAILURE);
        mCodeList.add(PARAMS_ERROR);
        mCodeList.add(TIMEOUT_ERROR);
        mCodeList.add(ALIPAY_NOT_INSTALL);
        mCodeList.add(ALIPAY_SIGN_ERROR);
        mCodeList.add(ALIPAY_VERSION_UNMATCH);
    }

    public UniversalAuthCode(String value, String description) {
        super(value, description);
    }

    /**
     * Returns the first listed code whose value matches by TextUtils.equals, or null if none does.
     * Instances made elsewhere with the public constructor are not in the list, so this never
     * returns them.
     */
    public static UniversalAuthCode parse(String value) {
        for (UniversalAuthCode code : mCodeList) {
            if (TextUtils.equals(value, code.getValue())) {
                return code;
            }
        }
        return null;
    }

    /**
     * For example, parse(4002) looks up "UniversalCode_4002" and yields ALIPAY_VERSION_UNMATCH.
     */
    public static UniversalAuthCode parse(int value) {
        return parse("UniversalCode_" + String.valueOf(value));
    }
}
