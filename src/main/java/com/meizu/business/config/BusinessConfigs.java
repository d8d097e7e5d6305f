/*
 * Gives named static accessors over the ParseConfig singleton: each looks up a fixed key with
 * fetchConfig on every call, with no caching here, and returns the text as is or, for flags,
 * parsed as a boolean. The keys share their spelling with fields of the environment classes in
 * this package, such as url_request and url_tsm_2_ota, and getRequestHead builds on one of the
 * flags.
 */
package com.meizu.business.config;

public class BusinessConfigs {

    public static String fetchUpgradeUrl() {
        return ParseConfig.getInstance().fetchConfig("url_platform");
    }

    /**
     * Boolean.parseBoolean yields true only for the text true in any letter case; a missing (null)
     * value or any other text, such as yes or 1, gives false.
     */
    public static boolean fetchAdapterServer() {
        return Boolean.parseBoolean(ParseConfig.getInstance().fetchConfig("isAdapterServer"));
    }

    public static boolean fetchAccessSign() {
        return Boolean.parseBoolean(ParseConfig.getInstance().fetchConfig("isAccessSign"));
    }

    public static boolean fetchShowFlogFlag(){return Boolean.parseBoolean(ParseConfig.getInstance().fetchConfig("isShowLogFlag"));}

    public static String fetchTsmServer2Ota() {
        return ParseConfig.getInstance().fetchConfig("url_tsm_2_ota");
    }

    public static String fetchTsmServer2DeleteTsmData() {
        return ParseConfig.getInstance().fetchConfig("url_tsm_2_deleteTsmData");
    }

    public static String fetchTsmServer2TsmCommonOta() {
        return ParseConfig.getInstance().fetchConfig("url_tsm_2_tsmCommonOta");
    }

    public static String fetchTsmServer2CardsStatus() {
        return ParseConfig.getInstance().fetchConfig("url_tsm_2_cards_status");
    }

    public static String fetchServiceCardListQuery() {
        return ParseConfig.getInstance().fetchConfig("url_service_cardlist_query");
    }

    public static String fetchServicePerso() {
        return ParseConfig.getInstance().fetchConfig("url_service_perso");
    }

    public static String fetchServiceRecharge() {
        return ParseConfig.getInstance().fetchConfig("url_service_recharge");
    }

    public static String fetchZytBind() {
        return ParseConfig.getInstance().fetchConfig("url_zyt_bind");
    }

    public static String fetchZytQc() {
        return ParseConfig.getInstance().fetchConfig("url_zyt_qc");
    }

    public static String fetchZytGetCardInfo() {
        return ParseConfig.getInstance().fetchConfig("url_zyt_getcardinfo");
    }

    public static String fetchZytRecharge() {
        return ParseConfig.getInstance().fetchConfig("url_zyt_recharge");
    }

    public static String fetchZytScriptNotif() {
        return ParseConfig.getInstance().fetchConfig("url_zyt_scriptnotif");
    }

    public static String fetchZytReportClentErr() {
        return ParseConfig.getInstance().fetchConfig("url_zyt_report_clienterr");
    }

    public static String fetchZytGenerateOrderUnionPay() {
        return ParseConfig.getInstance().fetchConfig("url_zyt_generate_orderunionpay");
    }

    public static String fetchZytQueryUpmpOrder() {
        return ParseConfig.getInstance().fetchConfig("url_zyt_query_upmporder");
    }

    /**
     * Despite its name this reads url_spserver_init, not a url_zyt key.
     */
    public static String fetchZytPerso() {
        return ParseConfig.getInstance().fetchConfig("url_spserver_init");
    }

    public static String fetchRequestUrl() {
        return ParseConfig.getInstance().fetchConfig("url_request");
    }

    /**
     * These eight one-line accessors keep the same pattern, but their names begin with get, make,
     * verify or refund rather than fetch, so trace a value by its key.
     */
    public static String getPayOrderUrl(){return ParseConfig.getInstance().fetchConfig("url_get_payorder");}

    public static String makeTokenUrl(){return ParseConfig.getInstance().fetchConfig("url_make_token");}

    public static String verifyTokenUrl(){return ParseConfig.getInstance().fetchConfig("url_verify_token");}

    public static String refundUrl(){return ParseConfig.getInstance().fetchConfig("url_refund");}

    public static String getDriveControl(){return ParseConfig.getInstance().fetchConfig("url_get_drive_control");}

    public static String getRechargeAmount(){return ParseConfig.getInstance().fetchConfig("url_get_recharge_amount");}

    public static String getOnlineQuery(){return ParseConfig.getInstance().fetchConfig("url_query_recharge_record");}

    public static String getOrderQuery(){return ParseConfig.getInstance().fetchConfig("url_query_exception_order");}

    public static String fetchSignatureHashQuery() {
        return ParseConfig.getInstance().fetchConfig("url_signature_hash_query");
    }

    /**
     * sdk_version_code and sdk_version_name are also field names in ConfigProperties, whose
     * defaults are 5001 and 5.0.01.
     */
    public static String fetchSDKVersionCode(){return ParseConfig.getInstance().fetchConfig("sdk_version_code");}

    public static String fetchSDKVersionName(){return ParseConfig.getInstance().fetchConfig("sdk_version_name");}

    public static String getRequestHead(){
        return BusinessConfigs.fetchAdapterServer() ? "https://" : "http://";
    }

}
