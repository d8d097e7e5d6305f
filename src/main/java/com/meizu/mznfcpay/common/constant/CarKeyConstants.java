/*
 * Defines the status codes returned by car key operations, each pairing a numeric code with a
 * user-facing description. Codes fall into bands: negative values and 0 for general and
 * brand-specific results, the 1000s for business errors, 9999 for signature checks, the 10000s for
 * service errors and 999999 for a user abort. Code and description sit in non-final enum fields,
 * so setDesp and update change the shared constant for every caller.
 */
package com.meizu.mznfcpay.common.constant;

/**
 * Constants of the car key services (the car key export service, the makers' apps).
 */
public class CarKeyConstants {

    /**
     * 错误码说明, 错误信息对外，注意调用服务端判断时用code
     */
    public enum ResultStatus {
        // 一般码
        ERROR_UNKNOWN(-1, "未知错误，请稍后重试"),

        SUCCESS(0, "成功"),

        // 业务类错误码
        CODE_ERROR_PARAMETER(1000, "参数错误"),
        CODE_ERROR_NOT_LOGIN(1002, "账号未登录"),
        CODE_ERROR_NO_CARD(1100, "车钥匙不存在"),
        CODE_ERROR_CAR_UNMATCHED(1101, "非当前车辆，请在车主App中切换车辆"),
        CODE_ERROR_CARD_NOT_BIND(1102, "当前车钥匙尚未绑定"),
        CODE_ERROR_CARD_NOT_ACTIVE(1103, "当前车钥匙尚未激活"),
        CODE_ERROR_USER_UNMATCHED(1104, "非当前账号"),

        CODE_ERROR_BLE_CONNECT_FAIL(1200, "蓝牙连接失败"),

        // 系统类错误码
        ERROR_SIGN_DATA_VERIFY_FAILED(9999, "验签失败"),

        // 服务类错误码
        ERROR_APP_ACCESS_DENIED(10000, "无权访问"),
        ERROR_NO_PERMISSION(10001, "用户未授权"),
        ERROR_NO_SE_MEMORY(10002, "安全空间不足，请删除部分卡片后重试"),
        ERROR_NOT_LOGIN(10003, "手机pay账户未登录"),
        ERROR_CARD_ISSUE_FAILED(10004, "安装Applet失败"),
        ERROR_CARD_PERSON_FAILED(10005, "个人化失败"),
        ERROR_CARD_DELETE_FAILED(10006, "删除Applet失败"),
        ERROR_KEY_DELETE_FAILED(10007, "删除钥匙失败"),
        ERROR_QUERY_FAILED(10008, "查询失败"),
        ERROR_TIMEOUT(10009, "处理超时"),
        ERROR_NETWORK_UNAVAILABLE(10010, "网络不可用"),
        ERROR_NFC_NOT_ENABLED(10011, "NFC 未开启"),
        ERROR_NOT_SUPPORT(10012, "不支持此功能"),
        ERROR_SET_DEFAULT_CARD_FAILED(10013, "设置默认卡失败"),
        ERROR_BUSY(10014, "服务繁忙，请稍后重试"),
        ERROR_SERVER_ERROR(10015, "服务器未知错误，请稍后重试"),

        ERROR_USER_EXIT(999999, "用户退出，服务中止"),

        CODE_NOT_SUPPORT(-2, "不支持该品牌车钥匙"),
        CODE_3C_FAILURE(-3, "3c钥匙车控失败"),
        CODE_3C_OEM_NEED_AUTH(-4, "为确保功能安全,使用远控需登录领克账号进行授权"),

        CODE_ERROR_APP_NOT_EXIST(1250, "请安装小鹏App"),
        CODE_ERROR_APP_NEED_UPGRADE(1251, "请升级小鹏App"),

        ERROR_OPEN_ISSUE_FAILED(10016,"开卡失败"),
        ERROR_GET_CPLC(10019, "获取CPLC失败，请稍后重试"),
        ERROR_APP_NO_PERMISSION(10020, "使用此功能需同意Flyme Pay隐私声明");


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


        /**
         * Gives the code as text, so ERROR_BUSY.codeStr() returns "10014".
         */
        public String codeStr() {
            return String.valueOf(code);
        }

        /**
         * Compares against a raw int code, so ERROR_TIMEOUT.eq(10009) is true; as declared, each
         * constant has a distinct code, so at most one matches.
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
         * Overwrites the description on the single shared constant, so every later user sees the
         * new text; the same constant is returned for chaining.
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

        /**
         * Copies both code and description from another constant into this one; after
         * SUCCESS.update(ERROR_BUSY), SUCCESS.getCode() is 10014 and SUCCESS.eq(0) is false.
         */
        public ResultStatus update(ResultStatus resultStatus) {
            this.code = resultStatus.code;
            this.desp = resultStatus.desp;
            return this;
        }
    }
}
