/*
 * Gson model of the user-state response. @Keep preserves the field names that reflection maps from
 * JSON. The nested Value carries the union-pay result, and its isSuccess is true only when
 * resultCode is "0000".
 */
package com.meizu.mznfcpay.bankcard.usermix.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class UnionUserMixResultModel {
    public static final String ERR_REBIND = "3005";

    @Keep
    public static final class Reserved {
        public String phoneNo;
    }

    @Keep
    public static final class Value {

        public String[] authPhoneList;

        public String resultMsg;

        public Reserved reserved;

        public String resultCode;

        public String promptMsg;

        public boolean isRealNameSuccess;

        public boolean isFaceVerifySuccess;

        public String getMessage() {
            return resultMsg;
        }

        public boolean isSuccess() {
            return "0000".equals(resultCode);
        }
    }

    public int deviceStatus;
    public String certifId;
    public int userStatus;
    public String phoneNo;
    public Value unionAuthRespModel;
    public String name;
    /**
     * Defaults to -1 when the JSON omits it. UnionUserState counts only 0 as face verified, so a
     * missing value means not verified.
     */
    public int needFirstFaceCheck = -1;

    /**
     * Returns a message only for a nested result that failed and has a non-empty text. Otherwise
     * it returns null, so callers never show a success or empty message.
     */
    public String getMessage() {
        return unionAuthRespModel == null || unionAuthRespModel.isSuccess()
                || TextUtils.isEmpty(unionAuthRespModel.getMessage()) ? null : unionAuthRespModel.getMessage();
    }
}
