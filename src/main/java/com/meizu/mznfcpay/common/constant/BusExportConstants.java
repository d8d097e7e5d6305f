/*
 * Defines the status codes the transit-card service reports to other apps, each pairing a numeric
 * code with a message for it. Codes fall into bands: 0 is success, negatives are generic errors,
 * 9999 is a failed signature check, 10000 to 10026 are service errors, 10027 to 10029 are
 * card-moving cases, and 999999 means the user quit. Each constant is one shared instance, so text
 * set through setDesp is seen by every later caller.
 */
package com.meizu.mznfcpay.common.constant;

/** Constants of the transit-card service for other apps. */
public class BusExportConstants {

/**
 * 公交服务错误码
 */
public enum  ResultStatus {
    // 一般码
    OK(0, "成功"),
    /**
     * Its text is whatever setDesp last stored, or the placeholder below.
     */
    ERROR_CUSTOM(-2, "自定义msg"),
    ERROR_UNKNOWN(-1, "未知错误，请稍后重试"),

    // 系统类错误码
    ERROR_SIGN_DATA_VERIFY_FAILED(9999, "签名验证失败"),

    // 服务类错误码
    ERROR_NO_PERMISSION(10000, "用户未授权"),
    ERROR_NO_INSTANCE_ID(10001, "No instance_id!"),
    ERROR_NO_SE_MEMORY(10002, "安全空间不足，请删除部分卡片后重试"),
    ERROR_NOT_LOGIN(10003, "请先登录星辰账号"),
    ERROR_CARD_NOT_FOUND(10004, "未发现交通卡"),
    ERROR_CARD_NOT_OPENED(10005, "交通卡未成功开卡"),
    ERROR_CARD_NOT_ACTIVATED(10006, "交通卡未激活成功"),
    ERROR_CARD_DELETE_FAILED(10007, "删除交通卡失败，请稍后重试"),
    ERROR_QUERY_FAILED(10008, "服务状态查询失败，请稍后重试"),
    ERROR_TIMEOUT(10009, "处理超时，请稍后重试"),
    ERROR_CARD_EXISTS_ALREADY(10010, "此交通卡已存在"),
    ERROR_CARD_SYNC_FAILED(10011, "获取卡片信息失败，请稍后重试"),
    ERROR_NETWORK_UNAVAILABLE(10012, "请检查网络连接状态"),
    ERROR_NFC_NOT_ENABLED(10013, "请打开 NFC 后重试"),
    ERROR_NOT_SUPPORT(10014, "不支持开通此交通卡"),
    ERROR_ORDER_MISS(10015,"订单号为空"),
    ERROR_OPEN_ISSUE_FAILED(10016,"开卡失败"),
    ERROR_OPEN_RECHARGE_FAILED(10017,"开卡成功，充值失败"),
    ERROR_RECHARGE_FAILED(10018,"充值失败"),
    ERROR_GET_CPLC(10019, "获取CPLC失败，请稍后重试"),
    ERROR_SET_DEFAULT_CARD_FAILED(10020, "设置默认卡失败"),
    ERROR_DELETE_CARD_NOT_OPENED(10021, "卡片未激活，请重试激活或申请退款"),
    ERROR_TRADE_DUPLICATE(10022, "重复交易：订单已完成"),
    ERROR_TRADE_UNFINISHED(10023, "有未完成订单"),
    ERROR_BUSY(10024, "服务繁忙，请稍后重试"),
    ERROR_SERVER_ERROR(10025, "服务器未知错误，请稍后重试"),
    ERROR_PARAM_ERROR(10026, "参数错误"),

    // 业务类错误码
    ERROR_EXIST_SHIFT_CARD(10027, "存在可迁入卡片，进入“FlymePay-交通卡”迁入即可使用"),
    ERROR_EXIST_SHIFTIN_FAILED_CARD(10028, "存在迁入失败卡片，进入“FlymePay”重试迁入"),
    ERROR_EXIST_SHIFTOUT_FAILED_CARD(10029, "存在迁出失败卡片，进入“FlymePay”重试迁出"),

    ERROR_USER_EXIT(999999, "用户退出，服务中止");


    ResultStatus(int code, String desp) {
        this.code = code;
        this.desp = desp;
    }

    /**
     * 状态码
     */
    private int code;

    /**
     * 错误描述
     */
    private String desp;

    public int getCode() {
        return code;
    }

    public String getDesp() {
        return desp;
    }


    /**
     * Replaces the text on the shared constant, so getDesp returns it for every caller from then
     * on, not just for the current result.
     */
    public void setDesp(String desp) {
        this.desp = desp;
    }
}
}
