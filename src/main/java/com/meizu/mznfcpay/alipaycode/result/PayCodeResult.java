/*
 * Result of a pay-code generation call. When the base code signals success, the constructor parses
 * payCode, channelFullName, logoUrl and channelTips from the raw JSON, and isSuccess also requires
 * a non-empty payCode. It also recognizes GenerateCodeCode.AUTH_INVALID through isAuthInvalid.
 */
package com.meizu.mznfcpay.alipaycode.result;

import android.text.TextUtils;

import com.alipay.android.phone.inside.api.result.OperationResult;
import com.alipay.android.phone.inside.api.result.ResultCode;
import com.alipay.android.phone.inside.api.result.code.GenerateCodeCode;
import com.meizu.mznfcpay.common.log.Logger;

import org.json.JSONObject;

public class PayCodeResult extends BaseResult2{
    private String payCode;
    private String channelFullName;
    private String logoUrl;
    private String channelTips;

    public PayCodeResult(OperationResult result) {
        super(result);
        parseFields();
    }

    private void parseFields() {
        // The base check is needed because the override below reads payCode, which is not yet set;
        // a failed code leaves every field null.
        if (!super.isSuccess()) {
            return;
        }
        try {
            // optString yields "" for an absent key, so JSON such as {"logoUrl":"x"} gives an
            // empty payCode and isSuccess returns false.
            JSONObject json = new JSONObject(getRawResult());
            this.payCode = json.optString("payCode");
            this.channelFullName = json.optString("channelFullName");
            this.logoUrl = json.optString("logoUrl");

            this.channelTips = json.optString("channelTips");
        } catch (Exception e) {
            Logger.d("parse pay code exception:" + getRawResult());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSuccess() {
        // Needs both a success code and a payCode that is neither null nor empty.
        return super.isSuccess() && !TextUtils.isEmpty(payCode);
    }

    public String getPayCode(){
        return payCode;
    }

    public String getChannelFullName() {
        return channelFullName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    ResultCode cancelCode() {
        return null;
    }

    @Override
    ResultCode authInvalidCode() {
        return GenerateCodeCode.AUTH_INVALID;
    }

    @Override
    ResultCode successCode() {
        return GenerateCodeCode.SUCCESS;
    }
}
