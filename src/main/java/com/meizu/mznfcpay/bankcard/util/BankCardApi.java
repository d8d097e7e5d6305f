/*
 * Requests and then checks a one-time SMS code against the server for a card-binding session, and
 * maps server result codes to a code plus a user-facing message. requestOtp and checkOtp each
 * start a new thread, make a blocking call through MzServerUtils, parse the JSON body with
 * JsonUtil, and report exactly one onSuccess or onError through the given callback. Both read the
 * reply the same way: the transport result first, then the outer response code, then the inner
 * value's httpCode and resultCode. buildResultInfo has no state and can be applied to any error
 * code these callbacks deliver.
 */
package com.meizu.mznfcpay.bankcard.util;

import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.data.mzserverdata.OTPCheckResp;
import com.meizu.cardwallet.data.mzserverdata.OTPRequestResp;
import com.meizu.cardwallet.mzserver.MzServerConstants;
import com.meizu.cardwallet.mzserver.MzServerUtils;

/**
 * 进行创建银行卡token流程中需要调用的服务端接口的封装
 */

public class BankCardApi {

    public static void requestOtp(final String phone, final String sessionId, final SmsSendCallback callback) {

        // The callback runs on this new thread, not on the caller's thread, so a caller that
        // touches the UI must switch threads itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // A one-element array serves as an out-parameter that the server helper fills with
                // the response body.
                String[] out = new String[1];
                int result = MzServerUtils.getOTPRequest("https://app-nfc.example/bank/getOTPRequest.do", sessionId, MzServerConstants.IdvMethods.OTPSMS.name(), phone, out);
                // A nonzero result means the call itself failed, and that value is passed on as
                // the error code.
                if (result != 0) {
                    callback.onError(result, "get otp request error !!!");
                    return;
                }

                OTPRequestResp resp = JsonUtil.fromJson(out[0], OTPRequestResp.class);
                // A null result from JsonUtil is reported with the code -1.
                if (resp == null) {
                    callback.onError(-1, "OTPRequestResp is null");
                    return;
                }

                // Success needs two checks: the outer code and the inner value's httpCode must
                // both be 200.
                if (200 == resp.getCode()) {
                    OTPRequestResp.Value value = resp.getValue();
                    if (value != null) {
                        if (200 == value.getHttpCode()) {
                            callback.onSuccess(value.getExpirationDate());
                        } else if (value.getResultCode() != null) {
                            callback.onError(Integer.parseInt(value.getResultCode()), value.getResultMsg());
                        } else {
                            callback.onError(value.getHttpCode(), value.getResultMsg());
                        }
                    } else {
                        callback.onError(-1, "OTPRequestResp.Value is null");
                    }
                } else {
                    callback.onError(resp.getCode(), resp.getMessage());
                }
            }

        }).start();
    }

    /**
     * Works like requestOtp, but on success it passes the inner value's verifyResult to onSuccess.
     */
    public static void checkOtp(final String otp, final String sessionId, final String phone, final ActivateCallback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] out = new String[1];
                int result = MzServerUtils.checkOTP("https://app-nfc.example/bank/checkOTP.do", sessionId, phone, otp, out);
                if (result != 0) {
                    callback.onError(result, "otp request error !!!");
                    return;
                }

                OTPCheckResp resp = JsonUtil.fromJson(out[0], OTPCheckResp.class);
                if (resp == null) {
                    callback.onError(-1, "OTPCheckResp is null");
                    return;
                }

                if (200 == resp.getCode()) {
                    OTPCheckResp.Value value = resp.getValue();
                    if (value != null) {
                        if (200 == value.getHttpCode()) {
                            callback.onSuccess(value.getVerifyResult());
                        } else if (value.getResultCode() != null) {
                            callback.onError(Integer.parseInt(value.getResultCode()), value.getResultMsg());
                        } else {
                            callback.onError(value.getHttpCode(), value.getResultMsg());
                        }
                    } else {
                        callback.onError(-1, "OTPCheckResp.Value is null");
                    }
                } else {
                    callback.onError(resp.getCode(), resp.getMessage());
                }
            }

        }).start();
    }

    /**
     * Starts with code 1 and an empty message; buildResultInfo sets code to either 0 or 1.
     */
    public static class CardApiResult {
        public int code = 1;
        public String message = "";
    }

    /**
     * Starts from the caller's message and replaces it with a fixed text for most of the listed
     * codes. For example, 3612 gives code 0 with the code-input error text, 1201 gives code 1 with
     * its own text, and an unlisted code such as 500 falls to default, which gives code 1 and
     * keeps the caller's message.
     */
    public static CardApiResult buildResultInfo(int resultCode, String message) {
        CardApiResult result = new CardApiResult();
        result.message = message;
        switch (resultCode) {
            // This group behaves the same as default: code 1, and the caller's message is kept.
            case 1102:
            case 1342:
            case 1315:
            case 3102:
            case 3609:
            case 3613:
            case 3105:
            case 8102:
            case 97:
            case 96:
                result.code = 1;
                break;

            case 3611:
            case 3621:
            case 1349:
            case 1343:
            case 1110:
            case 1617:
            case 1618:
            case 1901:
            case 1357:
            case 3608:
            case 1348:
            case 1301:
            case 3604:
            case 1302:
            case 1309:
                result.code = 0;
                result.message = "暂不支持此卡，请联系发卡银行获取帮助";
                break;

            case 1317:
            case 3317:
                result.code = 0;
                result.message = "卡片已存在，请勿重复申请";
                break;

            case 1201:
                result.code = 1;
                result.message = "安全芯片未注册，请联系客服获取帮助";
                break;

            case 3601:
            case 3602:
                result.code = 0;
                result.message = "输入信息有误，请确认信息是否正确";
                break;

            case 3612:
                result.code = 0;
                result.message = "验证码输入有误，请重新输入";
                break;

            case 3106:
            case 3614:
                result.code = 0;
                result.message = "验证码失效，请重新获取";
                break;

            case 3620:
                result.code = 0;
                result.message = "绑卡已达上限";
                break;

            case 3605:
            case 3603:
                result.code = 1;
                result.message = "绑卡次数已达上限，请隔天重试";
                break;

            case 3610:
                result.code = 0;
                result.message = "未预留手机号码，请联系发卡银行获取帮助";
                break;

            default:
                result.code = 1;
                break;
        }
        return result;
    }

    public interface SmsSendCallback {
        /**
         * Receives the inner value's expirationDate from the OTP request reply.
         */
        void onSuccess(String expirationDate);

        /**
         * errorCode is either the transport result, the outer response code, the parsed
         * resultCode, the inner httpCode, or -1 when a reply or its value is null.
         */
        void onError(int errorCode, String message);
    }

    public interface ActivateCallback {
        /**
         * Receives the inner value's verifyResult from the OTP check reply.
         */
        void onSuccess(String verifyResult);

        void onError(int errorCode, String message);
    }
}
