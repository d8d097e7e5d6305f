/*
 * Builds the business service addresses as static strings when the class initializes, joining
 * EnvConfig.DOMAIN, a service segment (bus, entrancecard, dk or eid), the version segment v1.0/
 * and an endpoint path. The bus group nests order, card, push and scripts bases under one shared
 * prefix. Static initializers run top to bottom, so each base must be declared above the constants
 * that use it; a base moved below them would be null there and put the text null into every
 * address built from it.
 */
package com.meizu.business.config;

public class URLConfig {

    /**
     * EnvConfig.DOMAIN is copied when this class loads, so a later change to DOMAIN reaches no
     * constant here. It must end with a slash, since bus/ and the other segments are appended with
     * nothing between.
     */
    private static final String TARGET_DOMAIN = EnvConfig.DOMAIN;
    /* Business interface */
    private static String TARGET_VERSION = "v1.0/";
    /**
     * TARGET_VERSION and BASE_URL are not final, but the public constants below copy them once, so
     * reassigning either later leaves those unchanged. Example: GET_ORDER_NO is the domain
     * followed by bus/v1.0/order/get-order-no.do.
     */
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
    // 获取卡面 (named after its call: no address for it in the tree)
    public static final String GET_CARD_ASSET = CARD_URL_BASE + "get-card-asset.do";

    // push (named after their calls: no address for them in the tree)
    public static final String PUSH_URL_BASE = BASE_URL + "push/";
    /**
     * These sit under bus/v1.0/push/, apart from DK_PUSH_LIST and DK_PUSH_CONFIRM, which live
     * under dk/.
     */
    public static final String GET_PUSH_DETAIL_INFO = PUSH_URL_BASE + "get-push-detail-info.do";
    public static final String CONFIRM_PUSH_COMPLETE = PUSH_URL_BASE + "confirm-push-complete.do";

    // bus entrance
    private static String ENTRANCE_BASE_URL = TARGET_DOMAIN + "entrancecard/" + TARGET_VERSION;
    /**
     * The entrance group hangs off the domain with its own entrancecard/ segment, not off
     * BASE_URL, and uses underscores in its .do file names.
     */
    public static final String ENTRANCE_PREOPEN = ENTRANCE_BASE_URL + "prepare_open_mifare.do";
    public static final String ENTRANCE_UPLOAD_CARD_INFO = ENTRANCE_BASE_URL + "update_card_user_info.do";
    public static final String ENTRANCE_ISSUED_CARD_OK = ENTRANCE_BASE_URL + "issued_card_ok.do";

    // scripts
    public static final String SCRIPT_URL_BASE = BASE_URL + "scripts/";
    //脚本请求接口
    public static final String REQUEST_SCRIPT = SCRIPT_URL_BASE + "scripts-ota.do";

    // digital car key: vehicle service (owner account, vehicle list and status, remote control)
    private static String DK_BASE_URL = TARGET_DOMAIN + "dk/" + TARGET_VERSION;
    // the car maker's owner-authorization page; it answers with a redirect to mznfcpay://carkey/auth/...
    public static final String DK_OEM_AUTH_PAGE = DK_BASE_URL + "oem/auth";
    /**
     * Unlike the bus, entrance and eID groups, the dk/ addresses carry no .do suffix.
     */
    public static final String DK_AUTH_OEM_TOKEN = DK_BASE_URL + "oem/token/auth";
    public static final String DK_UNBIND_OEM_TOKEN = DK_BASE_URL + "oem/token/unbind";
    public static final String DK_USP_GET_VEHICLE_LIST = DK_BASE_URL + "usp/vehicle/list";
    public static final String DK_USP_GET_VEHICLE_STATUS = DK_BASE_URL + "usp/vehicle/status";
    public static final String DK_USP_GET_VEHICLE_LIST_AND_STATUS = DK_BASE_URL + "usp/vehicle/listAndStatus";
    public static final String DK_USP_GET_VEHICLE_INFO = DK_BASE_URL + "usp/vehicle/info";
    /**
     * The capabilities and result addresses both sit one level under DK_USP_CONTROL's path,
     * usp/control.
     */
    public static final String DK_QUERY_RC_CAPACITIES = DK_BASE_URL + "usp/control/capabilities";
    public static final String DK_QUERY_VIN_BY_VID = DK_BASE_URL + "usp/vehicle/vin";
    public static final String DK_USP_CONTROL = DK_BASE_URL + "usp/control";
    public static final String DK_USP_CONTROL_RESULT = DK_BASE_URL + "usp/control/result";
    // digital car key: car makers, their CA certificates, the account's keys and key pushes
    public static final String DK_OEM_LIST = DK_BASE_URL + "oem/list";
    /**
     * cert/fetch and cert/list share the cert/ segment, while key/info/upload reaches one level
     * deeper under key/ than key/list.
     */
    public static final String DK_CERT_FETCH = DK_BASE_URL + "cert/fetch";
    public static final String DK_CERT_LIST = DK_BASE_URL + "cert/list";
    public static final String DK_KEY_LIST = DK_BASE_URL + "key/list";
    public static final String DK_KEY_INFO_UPLOAD = DK_BASE_URL + "key/info/upload";
    public static final String DK_PUSH_LIST = DK_BASE_URL + "push/list";
    public static final String DK_PUSH_CONFIRM = DK_BASE_URL + "push/confirm";
    // digital car key sharing: the owner's shares (mailboxes) and the friend's receipt
    public static final String DK_SHARE_CREATE = DK_BASE_URL + "share/create";
    /**
     * Sharing addresses live under dk/v1.0/share/, including DK_MAILBOX_INFO and, further down,
     * DK_SUPPORT_DEVICES.
     */
    public static final String DK_SHARE_DELETE = DK_BASE_URL + "share/delete";
    public static final String DK_SHARE_LIST = DK_BASE_URL + "share/list";
    public static final String DK_SHARE_RECEIVED = DK_BASE_URL + "share/received";
    public static final String DK_MAILBOX_INFO = DK_BASE_URL + "share/mailbox";
    // digital car key: the car's record (model, icon), the phones that can receive shares, the applet's status
    public static final String DK_VEHICLE_MODEL_UPLOAD = DK_BASE_URL + "vehicle/model/upload";
    /**
     * DK_VEHICLE_INFO (vehicle/info) differs from DK_USP_GET_VEHICLE_INFO (usp/vehicle/info) only
     * by the usp/ segment, so choose by path.
     */
    public static final String DK_VEHICLE_INFO = DK_BASE_URL + "vehicle/info";
    public static final String DK_SUPPORT_DEVICES = DK_BASE_URL + "share/devices";
    /**
     * This is the only address under applet/, at dk/v1.0/applet/status/reset.
     */
    public static final String DK_APPLET_STATUS_RESET = DK_BASE_URL + "applet/status/reset";

    // eID
    private static String EID_BASE_URL = TARGET_DOMAIN + "eid/" + TARGET_VERSION;
    /**
     * Every eID address is EID_BASE_URL plus a .do name, so EID_GET, for example, ends in
     * eid/v1.0/get_eid.do.
     */
    public static final String EID_EID_PASS_VERIFY = EID_BASE_URL + "eidpass_verify.do";
    public static final String EID_GET = EID_BASE_URL + "get_eid.do";
    public static final String EID_CHECK = EID_BASE_URL + "precheck.do";
    public static final String EID_GET_QR = EID_BASE_URL + "get_qr.do";
    public static final String EID_REVOKE = EID_BASE_URL + "revoke.do";
    public static final String EID_GET_APP_REQ_CODE = EID_BASE_URL + "get_app_req_code.do";
    public static final String EID_UPLOAD_APP_REQ_CODE = EID_BASE_URL + "upload_app_req_code.do";
    public static final String EID_UPLOAD_ID_CARD_PACKET = EID_BASE_URL + "upload_id_card_packet.do";
    public static final String EID_UPLOAD_MOBILE_SERVER_VERSION = EID_BASE_URL + "upload_mobile_server_version.do";
    public static final String EID_UPLOAD_DESENSITIZATION_INFO = EID_BASE_URL + "upload_desensitization_info.do";
    public static final String EID_GET_ID_CARD_PASS = EID_BASE_URL + "get_id_card_pass.do";
    public static final String EID_CHECK_EXPIRE = EID_BASE_URL + "check_expire.do";
    public static final String EID_GET_AUTH_PASS = EID_BASE_URL + "get_auth_pass.do";
    public static final String EID_PHASE1 = EID_BASE_URL + "phase1.do";
    public static final String EID_PHASE2 = EID_BASE_URL + "phase2.do";
    public static final String EID_FACE_COMPARE = EID_BASE_URL + "face_compare.do";

}
