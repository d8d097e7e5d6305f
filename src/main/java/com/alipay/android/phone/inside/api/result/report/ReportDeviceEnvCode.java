/*
 * Provides the single success code for reporting the device environment, plus a parse method that
 * maps a code string back to it through a one-entry static list.
 */
package com.alipay.android.phone.inside.api.result.report;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.ResultCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述     报告设备环境的错误码
 */
public class ReportDeviceEnvCode extends ResultCode {

    public static final ReportDeviceEnvCode SUCCESS = new ReportDeviceEnvCode("9000", "成功");

    private static final List<ReportDeviceEnvCode> mCodeList = new ArrayList<ReportDeviceEnvCode>();

    static {
        mCodeList.add(SUCCESS);
    }

    public ReportDeviceEnvCode(String value, String msg) {
        super(value, msg);
    }

    /**
     * Only "9000" matches and returns SUCCESS; any other string, empty or null, returns null, so a
     * null result means the code is not known here.
     */
    public static ReportDeviceEnvCode parse(String value) {
        for (ReportDeviceEnvCode code : mCodeList) {
            if (TextUtils.equals(value, code.getValue())) {
                return code;
            }
        }
        return null;
    }

}
