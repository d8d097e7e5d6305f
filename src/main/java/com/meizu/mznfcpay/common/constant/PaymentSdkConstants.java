/*
 * Names the string keys and values used when the payment app is called as an SDK. Params and
 * RequestAction give the keys and action values of a request, and Results gives the keys of the
 * reply, whose resultCode holds a ResultStatus code. ResultStatus has the same methods as the car
 * key status enum, including setDesp and update, which change the shared constant, but it has its
 * own shorter code list.
 */
package com.meizu.mznfcpay.common.constant;

import androidx.annotation.Keep;

@Keep
public interface PaymentSdkConstants {
    String MEIZU_PAY_PKG = "com.meizu.mznfcpay";

    /**
     * 卡片属性，00-所有,01-借记,02-贷记
     */
    @Keep
    interface CardAttr {
        /**
         * Card attribute codes are two-digit strings, not ints, so they are compared as the
         * strings "00", "01" and "02".
         */
        String ALL = "00";
        String DEBIT = "01";
        String CREDIT = "02";
    }

    /**
     * 请求接口的参数
     */
    @Keep
    interface Params {
        /**
         * 二维码
         */
        String KEY_qrUrl = "qrUrl";
        /**
         * 二维码支持的类型
         */
        String KEY_atCodeType = "atCodeType";
        /**
         * 卡片属性,见{@link CardAttr}
         */
        String KEY_cardAttr = "cardAttr";
        /**
         * 通道类型,具体发行商
         */
        String KEY_targetChannel = "targetChannel";
        /**
         * 拉起pay的支付行为
         */
        String KEY_tn = "tn";
    }

    /**
     * 返回值的结构
     */
    @Keep
    interface Results {
        /**
         * {@link ResultStatus} 中的code
         */
        String KEY_resultCode = "resultCode";

        /**
         * 操作对应的错误信息, 给用户显示
         */
        String KEY_resultMsg = "resultMsg";
        /**
         * 返回此二维码支持的通道
         */
        String KEY_supports = "supports";
        /**
         * 返回此二维码所包含的优惠信息
         */
        String KEY_promotions = "promotions";
    }

    /**
     * 请求动作
     */
    @Keep
    interface RequestAction {
        /**
         * Key whose value is one of the three action strings below.
         */
        String KEY = "requestAction";
        /**
         * 查询二维码所支持的通道
         */
        String checkSupports = "checkSupports";
        /**
         * 获取二维码的优惠信息
         */
        String getPromotions = "getPromotions";
        /**
         * 执行支付操作
         */
        String startPay = "startPay";
    }

    /**
     * A separate type from the car key ResultStatus: codes 0, -1, 1000 and 1002 exist in both,
     * while 1, 2 and 1001 exist only here, so a code must be read against the enum that produced
     * it.
     */
    @Keep
    enum ResultStatus {
        // 一般码
        ERROR_UNKNOWN(-1, "未知错误，请稍后重试"),
        SUCCESS(0, "成功"),

        // 支付结果码
        CODE_PAY_RESULT_FAIL(1, "支付失败"),
        CODE_PAY_RESULT_CANCEL(2, "用户退出"),

        // 业务类错误码
        CODE_ERROR_PARAMETER(1000, "参数错误"),
        CODE_ERROR_ACTION_NOT_SUPPORT(1001, "不支持的操作"),
        CODE_ERROR_NOT_LOGIN(1002, "账号未登录");

        /**
         * 状态码
         */
        private int code;

        /**
         * 错误描述
         */
        private String desp;

        ResultStatus(int code, String desp) {
            this.code = code;
            this.desp = desp;
        }


        public String codeStr() {
            return String.valueOf(code);
        }

        /**
         * Compares raw int codes, so CODE_PAY_RESULT_CANCEL.eq(2) is true.
         */
        public boolean eq(int code) {
            return this.code == code;
        }

        public int getCode() {
            return code;
        }


        public String getDesp() {
            return desp;
        }


        /**
         * Changes the description on the shared constant for every later caller and returns that
         * same constant.
         */
        public ResultStatus setDesp(String desp) {
            this.desp = desp;
            return this;
        }

        @Override
        public String toString() {
            return "ResultStatus{" +
                    "code=" + code +
                    ", desp='" + desp + '\'' +
                    '}';
        }

        public ResultStatus update(ResultStatus resultStatus) {
            this.code = resultStatus.code;
            this.desp = resultStatus.desp;
            return this;
        }
    }
}
