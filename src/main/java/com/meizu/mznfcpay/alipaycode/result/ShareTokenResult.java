/*
 * Share-token result. On a ShareTokenCode.SUCCESS code it parses "token" and "alipayStatus" from
 * the raw JSON. isSuccess also requires a non-empty token, and isAlipayLegal tests the status.
 */
package com.meizu.mznfcpay.alipaycode.result;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.sharetoken.ShareTokenCode;
import com.meizu.mznfcpay.common.log.Logger;

import org.json.JSONObject;

public class ShareTokenResult extends BaseResult2 {
    private String token;
    private String status;

    public ShareTokenResult(OperationResult result) {
        super(result);
        parseFields();

    }

    private void parseFields() {
        // The base check avoids the override, which depends on token and is false while token is
        // unset.
        if (!super.isSuccess()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(getRawResult());
            // optString returns "" for a missing key, so a body without "token" makes isSuccess
            // false.
            this.token = json.optString("token");
            this.status = json.optString("alipayStatus");
        } catch (Exception exception) {
            // The parse failure is logged and swallowed, leaving token and status null.
            Logger.d("parse check share token exception:"+getRawResult());
            exception.printStackTrace();
        }
    }

    public String getToken() {
        return token;
    }

    public boolean isAlipayLegal() {
        // Comparing on the literal tolerates a null status, so an unparsed or failed result gives
        // false rather than throwing.
        return "ALIPAY_LEGAL".equals(this.status);
    }

    @Override
    public boolean isSuccess() {
        return super.isSuccess() && !TextUtils.isEmpty(this.token);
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
        return ShareTokenCode.SUCCESS;
    }
}
