/*
 * Defines the result codes of the IoT cashier pay-and-result call as shared constants, each
 * pairing a code string with a description, and registers them in a static list that parse
 * searches to map a string back to its constant.
 */
package com.alipay.android.phone.inside.api.result.iotcashier;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

public class IotCashierPayAndResultCode extends ResultCode {
    public IotCashierPayAndResultCode(String code, String value) {
        super(code, value);
    }

    public static final IotCashierPayAndResultCode SUCCESS = new IotCashierPayAndResultCode("iot_cashier_pay_and_result_9000", "支付成功");

    public static final IotCashierPayAndResultCode FAIL = new IotCashierPayAndResultCode("iot_cashier_pay_and_result_9001", "支付失败");

    public static final IotCashierPayAndResultCode UNKNOWN = new IotCashierPayAndResultCode("iot_cashier_pay_and_result_9002", "支付结果未知");

    public static final IotCashierPayAndResultCode PARAMS_ILLEGAL = new IotCashierPayAndResultCode("iot_cashier_pay_and_result_9003", "参数错误");

    public static final IotCashierPayAndResultCode BIND_ERROR = new IotCashierPayAndResultCode("iot_cashier_pay_and_result_9004", "绑定状态异常，需要重新绑定");

    /**
     * Scans mCodeList in insertion order and returns the first constant whose getValue() matches
     * under TextUtils.equals, which also treats two nulls as equal; returns null when nothing
     * matches.
     */
    public static IotCashierPayAndResultCode parse(String code) {
        for (IotCashierPayAndResultCode resultCode : mCodeList) {
            if (TextUtils.equals(code, resultCode.getValue())) {
                return resultCode;
            }
        }
        return null;
    }

    private static final List<IotCashierPayAndResultCode> mCodeList = new ArrayList<>();

    static {
        mCodeList.add(SUCCESS);
        mCodeList.add(FAIL);
        mCodeList.add(UNKNOWN);
        mCodeList.add(PARAMS_ILLEGAL);
        mCodeList.add(BIND_ERROR);
    }
}
