package com.meizu.business.config;

/**
 * Endpoint addresses built once at class load from EnvConfig.DOMAIN; changing DOMAIN later does
 * not alter them.
 */
public class URLConfig {

    /**
     * Copied when this class initializes, so assignments to EnvConfig.DOMAIN after that are not
     * seen here.
     */
    private static final String TARGET_DOMAIN = EnvConfig.DOMAIN;
    /* Business interface */
    private static String TARGET_VERSION = "v1.0/";
    private static String BASE_URL = TARGET_DOMAIN + "bus/" + TARGET_VERSION;
    // order
    public static final String ORDER_URL_BASE = BASE_URL + "order/";
    // 获取交易金额
    public static final String GET_TRANSACTION_FEE = ORDER_URL_BASE + "get-transaction-amt.do";
    // 获取订单号
    public static final String GET_ORDER_NO = ORDER_URL_BASE + "get-order-no.do";
    // 获取订单状态接口
    public static final String GET_ORDER_STATUS = ORDER_URL_BASE + "get-order-records.do";
    // 获取单条订单记录
    public static final String GET_ORDER_DETAIL = ORDER_URL_BASE + "get-order-detail.do";
    // 获取订单记录
    public static final String GET_ORDER_RECORDS = ORDER_URL_BASE + "get-order-records.do";
    // 退款
    public static final String REFUND = ORDER_URL_BASE + "refund.do";
    // 获取发票号码
    public static final String GET_INVOICE_CODE = ORDER_URL_BASE + "get-invoice-code.do";

    // card
    public static final String CARD_URL_BASE = BASE_URL + "card/";
    // 连通卡列表查询
    public static final String GET_CARD_LIST_LNT = CARD_URL_BASE + "get-card-list-lnt.do";
    // 查询已安装的卡
    public static final String GET_INSTALLED_CARDS = CARD_URL_BASE + "get-installed-cards.do";
    // 获取连通卡卡号
    public static final String GET_CARD_NO = CARD_URL_BASE + "get-card-no.do";
    // 获取可更换卡列表
    public static final String GET_SHIFT_CARD_LIST = CARD_URL_BASE + "get-shift-card-list.do";

    // bus entrance
    private static String ENTRANCE_BASE_URL = TARGET_DOMAIN + "entrancecard/" + TARGET_VERSION;
    /**
     * Uses the entrancecard root instead of bus, giving
     * ".../entrancecard/v1.0/prepare_open_mifare.do".
     */
    public static final String ENTRANCE_PREOPEN = ENTRANCE_BASE_URL + "prepare_open_mifare.do";
    public static final String ENTRANCE_UPLOAD_CARD_INFO = ENTRANCE_BASE_URL + "update_card_user_info.do";
    public static final String ENTRANCE_ISSUED_CARD_OK = ENTRANCE_BASE_URL + "issued_card_ok.do";

    // scripts
    public static final String SCRIPT_URL_BASE = BASE_URL + "scripts/";
    //脚本请求接口
    public static final String REQUEST_SCRIPT = SCRIPT_URL_BASE + "scripts-ota.do";

}
