/*
 * Defines the result codes for generating a face-to-face payment serial number; so far only a
 * success code exists. The codes are kept in a static registry that parse searches by value.
 */
package com.alipay.android.phone.inside.api.result.ftfpay;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成当面付流水号 返回码定义
 */
public class IotFtfPayGenSerialNoCode extends ResultCode {
    /**
     * 成功
     */
    public static final IotFtfPayGenSerialNoCode SUCCESS = new IotFtfPayGenSerialNoCode(
            "iot_ftf_pay_gen_serial_no_9000", "成功"
    );

    /**
     * Holds only SUCCESS, so parse returns null for every other value. New constants must be
     * registered in the block below.
     */
    private static final List<IotFtfPayGenSerialNoCode> mCodeList;
    static {
        // Runs after SUCCESS is built because static initializers follow source order.
        mCodeList = new ArrayList<>();
        mCodeList.add(SUCCESS);
    }

    public IotFtfPayGenSerialNoCode(String value, String description) {
        super(value, description);
    }

    public static IotFtfPayGenSerialNoCode parse(String value) {
        IotFtfPayGenSerialNoCode result = null;
        for (IotFtfPayGenSerialNoCode code : mCodeList) {
            if (TextUtils.equals(value, code.getValue())) {
                result = code;
                break;
            }
        }
        return  result;
    }
}
