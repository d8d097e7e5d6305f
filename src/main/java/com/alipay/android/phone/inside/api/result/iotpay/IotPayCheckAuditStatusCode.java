/*
 * Holds the audit-status result codes for IoT pay as shared constants and registers them in a
 * static list, so parse can turn a string back into the matching constant.
 */
package com.alipay.android.phone.inside.api.result.iotpay;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

public class IotPayCheckAuditStatusCode extends ResultCode {

    public IotPayCheckAuditStatusCode(String code, String value) {
        super(code, value);
    }

    public static final IotPayCheckAuditStatusCode AUDITED = new IotPayCheckAuditStatusCode("iot_pay_audit_status_9000", "已合规");


    public static final IotPayCheckAuditStatusCode UNBIND = new IotPayCheckAuditStatusCode("iot_pay_audit_status_8000", "未绑定");

    public static final IotPayCheckAuditStatusCode UNKNOWN = new IotPayCheckAuditStatusCode("iot_pay_audit_status_8001", "合规结果未知");


    public static final IotPayCheckAuditStatusCode FAILED = new IotPayCheckAuditStatusCode("iot_pay_audit_status_9001", "未合规");

    /**
     * Returns the first registered constant whose getValue() equals the argument, or null if none
     * does; lookup is a linear scan over four entries.
     */
    public static IotPayCheckAuditStatusCode parse(String code) {
        for(IotPayCheckAuditStatusCode resultCode : mCodeList) {
            if(TextUtils.equals(code, resultCode.getValue())) {
                return resultCode;
            }
        }
        return null;
    }

    private static final List<IotPayCheckAuditStatusCode> mCodeList = new ArrayList<>();
    static {
        // Registration order (AUDITED, UNBIND, FAILED, UNKNOWN) differs from declaration order and
        // sets the order in which parse tests the constants.
        mCodeList.add(AUDITED);
        mCodeList.add(UNBIND);
        mCodeList.add(FAILED);
        mCodeList.add(UNKNOWN);
    }
}
