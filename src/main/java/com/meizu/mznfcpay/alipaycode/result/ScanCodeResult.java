/*
 * Result of a scan-code call that succeeds only when its code matches ScanCodeV2.SUCCESS. Null
 * codes turn off the cancel and auth-invalid checks.
 */
package com.meizu.mznfcpay.alipaycode.result;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.ScanCodeV2;

public class ScanCodeResult extends BaseResult2{
    public ScanCodeResult(OperationResult result) {
        super(result);
    }

    @Override
    ResultCode cancelCode() {
        return null;
    }

    @Override
    ResultCode authInvalidCode() {
        return null;
    }

    @Override
    ResultCode successCode() {
        // The code also decides toString's flag, since this class does not override isSuccess.
        return ScanCodeV2.SUCCESS;
    }
}
