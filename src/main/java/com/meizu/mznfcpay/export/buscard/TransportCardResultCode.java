/*
 * Result codes with Chinese descriptions for transport card operations. Each constant has a
 * distinct integer code. The three account-mismatch codes 10204, 10602 and 10702 share one text,
 * so callers must compare codes rather than descriptions. Codes cluster by area, for example 102xx
 * for card state, 104xx and 105xx for issuing, 106xx for recharge and 107xx for delete, while the
 * 8xxxx values and the negative values fall outside that scheme.
 */
package com.meizu.mznfcpay.export.buscard;

import com.meizu.mznfcpay.MeizuPayApp;

import org.libpag.R;

public enum TransportCardResultCode {

    OK(0, "成功"),
    ERROR_PARAMS_INCORRECT(10001, "参数错误"),
    ERROR_NETWORK_UNAVAILABLE(10002, "网络不可用"),
    ERROR_NFC_NOT_ENABLED(10003, "NFC 未开启"),
    ERROR_APP_CERT(10004, "调用方没有被授权，证书签名未加入白名单"),
    /**
     * The app name is read from resources when the enum class is first loaded. The text is fixed
     * at that moment, so the resource lookup must already work then.
     */
    ERROR_READ_PHONE_STATE(10005, MeizuPayApp.getResString(R.string.app_name) + " 没有读取设备状态权限"),
    ERROR_NOT_LOGIN(10006, "账号未登录"),
    ERROR_NO_SE(10007, "机型不支持eSE芯片"),
    ERROR_APP_NO_PERMISSIONS(10008, "app没有权限调用本接口"),
    ERROR_INSTANCE_ID_INCORRECT(10009, "目标卡片不是本app支持的卡片"),
    ERROR_PAY_IS_NOT_DEFAULT_PAYMENT(10010, "钱包不是默认付款应用"),

    ERROR_AIDL_INVOKE_TIMEOUT(10081,"Aidl 执行超时"),
    ERROR_NETWORK_TIMEOUT(10082,"网络连接超时"),
    ERROR_SERVICE_UNAVAILABLE(10083,"服务不可用"),
    ERROR_OTHER(10099,"钱包系统内部错误"),

    ERROR_CPLC_QUERY_FAILURE(10101, "查询cplc失败"),

    ERROR_CARD_NOT_EXIST(10201, "卡片未开通"),
    ERROR_CARD_UNAVAILABLE(10202, "卡片不可用"),
    ERROR_INVALID_DATA_TYPE(10203, "数据类型不合法"),
    ERROR_ACCOUNT_NOT_MATCH(10204, "当前登录的账号不是开卡时的账号，卡片无法访问"),
    ERROR_CARD_INFO_QUERY_FAILURE(10299, "卡片信息查询失败"),

    ERROR_ISSUE_SERVICE_UNAVAILABLE(10301, "开卡服务不可用"),
    ERROR_RECHARGE_SERVICE_UNAVAILABLE(10302, "充值服务不可用"),
    ERROR_DELETE_SERVICE_UNAVAILABLE(10303, "删除服务不可用"),
    ERROR_DELETE_SERVICE_UNAVAILABLE_INPORT(10304, "卡片处于进站状态删除服务不可用"),
    ERROR_DELETE_SERVICE_UNAVAILABLE_QUERY_INPORT_FAILURE(10305, "卡片进站状态查询异常，删除服务不可用"),

    ERROR_ROM_NOT_SUPPORT(10401, "当前系统版本不支持"),
    ERROR_PAY_NOT_SUPPORT(10402, MeizuPayApp.getResString(R.string.app_name) + " 版本过低，不支持开通此交通卡"),
    ERROR_CARD_NOT_SUPPORT(10403, "暂不支持开通此交通卡"),
    ERROR_OVER_MAX_LIMIT(10404, "当前设备已开卡数量达上限，不支持再开新卡"),
    ERROR_OVER_MAX_MOT_LIMIT(10405, "当前设备已开通的交通部规范的卡片数量已达上限，不支持再开通新的交通部规范的交通卡"),
    ERROR_CARD_EXISTS_AVAILABLE(10406, "卡片已存在并可用，不用再开通"),
    ERROR_CARD_EXISTS_UNAVAILABLE(10407, "卡片已在开通中，不能再开通此卡"),
    ERROR_MUTEX_CARD_EXISTS(10408, "该卡片对应的旧卡已在本设备开通，不支持开通"),
    ERROR_OPEN_ISSUE_FAILED(10501, "卡片开通失败"),
    ERROR_CARD_OPENING(10502, "目标卡片已在开通中"),
    ERROR_ISSUE_ORDER_USED(10503, "开卡订单已使用，不能再使用此订单继续开卡"),
    ERROR_RECHARGE(10601, "充值失败"),
    ERROR_RECHARGE_ACCOUNT_NOT_MATCH(10602, "当前登录的账号不是开卡时的账号，卡片无法访问"),
    ERROR_RECHARGE_ORDER_USED(10603, "充值订单已使用，不能再使用此订单继续充值"),
    ERROR_DELETE(10701, "删卡失败"),
    ERROR_DELETE_ACCOUNT_NOT_MATCH(10702, "当前登录的账号不是开卡时的账号，卡片无法访问"),

    ERROR_CUSTOM(-2, "自定义msg"),
    ERROR_UNKNOWN(-1, "未知错误，请稍后重试"),

    ERROR_SIGN_DATA_VERIFY_FAILED(89999,"签名验证失败"),
    ERROR_NO_PERMISSION(80000, "用户未授权"),
    ERROR_NO_SE_MEMORY(80002, "安全空间不足，请删除部分卡片后重试"),
    ERROR_CARD_SYNC_FAILED(80011, "获取卡片信息失败，请稍后重试"),
    ERROR_OPEN_OK_RECHARGE_FAILED(80017, "开卡成功，充值失败"),
    ERROR_SET_DEFAULT_CARD_FAILED(80020, "设置默认卡失败"),
    ERROR_DELETE_CARD_NOT_OPENED(80021, "卡片未激活，请重试激活或申请退款"),
    ERROR_DELETE_TRADE_UNFINISHED(80023, "有未完成订单"),
    /**
     * Although they come after the 8xxxx codes, these two use values in the 100xx range.
     */
    ERROR_BUSY(10024, "服务繁忙，请稍后重试"),
    ERROR_SERVER_ERROR(10025, "服务器未知错误，请稍后重试"),
    ERROR_USER_EXIT(999999,"用户退出，服务中止");

    public int getCode() {
        return code;
    }

    public String getDesp() {
        return desp;
    }

    /**
     * Each enum constant is a single shared instance, so changing desp here changes the text that
     * every later getDesp call sees for that constant across the whole process.
     */
    public void setDesp(String desp) {
        this.desp = desp;
    }

    /**
     * Only the constructor sets this and no setter exists, so a constant's code never changes.
     */
    private int code;
    private String desp;

    TransportCardResultCode(int code, String desp) {
        this.code = code;
        this.desp = desp;
    }
}
