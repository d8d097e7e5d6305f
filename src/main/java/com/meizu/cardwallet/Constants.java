/*
 * Holds the shared map keys, status codes and callback type numbers the wallet passes around, plus
 * three static helpers that turn raw integers into names or types. getSpTsmName maps the owner IDs
 * declared first to their service names. getCallBackType splits an incoming integer: values up to
 * 1000000 keep their type in the low five bits, while larger ones go to resolveCallbackType, which
 * reads the first five decimal digits. getRealErrCode drops those same five low bits to recover
 * the rest of the code. The V, D and debug flags are mutable static switches shared by every class
 * that reads them.
 */
package com.meizu.cardwallet;

import com.meizu.cardwallet.mzserver.MzServerConstants;

public class Constants {
    /**
     * Owner IDs are read back by getSpTsmName: 1 and 2 map to the two name strings just below,
     * while 0, like any other value, gets the fallback text.
     */
    public static final int SPTSM_OWNER_ID = 0;
    public static final int SNB_SPTSM_OWNER_ID = 1;
    public static final int UPAY_SPTSM_OWNER_ID = 2;
    public static final String VAL_APP_SPTSM_UPAY = "unionpay";
    public static final String VAL_APP_SPTSM_SNOWBALL = "elterix";
        
    /**
     * Each String literal constant here is a compile-time constant, so Java copies its value into
     * every class that uses it; changing a value means recompiling those classes as well.
     */
    public static final String KEY_RESULT_STATUS = "callbackStatus";
    public static final String KEY_RESULT = "result";
    public static final String KEY_ORDER_NO = "orderNo";
    public static final String KEY_ORDER_TIME = "orderTime";
    public static final String KEY_CARD_START_DATE = "startdate";
    public static final String KEY_CARD_VALIDITY = "validity";
    public static final String KEY_ORDER_STATUS = "orderStatus";
    
    public static final String KEY_CARD_QUERY_TAG = "tag";
    public static final String KEY_QUERY_COUNT = "queryCount";

    public static final String KEY_CARD_SERVICE_PHONE = "cardServicePhone";
    public static final String KEY_CARD_VALID_DATE = "cardValidDate";
    public static final String KEY_CARD_NUMBER = "cardNumber";
    public static final String KEY_CARD_LAST_DIGITS = "cardLastDigits";
    public static final String KEY_CARD_CVN2 = "cardCVN2";
    public static final String KEY_CARD_BALANCE = "cardBalance";
    public static final String KEY_CARD_EXP_DATE = "cardExpDate";

    public static final String KEY_ISSUER_NAME = "issuerName";
    public static final String KEY_ISSUER_ID = "issuerId";
    public static final String KEY_ISSUER_LOGO = "issuerLogo";
    public static final String KEY_ISSUER_DESP = "issuerDescription";
    public static final String KEY_ISSUER_TC_OP = "tcOption";

    public static final String KEY_CARD_PROVIDER = "cardProvider";
    public static final String KEY_CARD_TYPE = "appletType";

    public static final String KEY_APP_CARD_ID = "cardID";
    public static final String KEY_APP_ID = "appletID";
    public static final String KEY_APP_VERSION = "appletIdVersion";
    /**
     * Same text as KEY_CARD_PUBLISH_STATUS, so a value put under either name is found under the
     * other.
     */
    public static final String KEY_APP_STATUS = "appletPublishStatus";

    public static final String KEY_ENCRYPT_PIN = "encryptPin";


    public static final String KEY_CARD_TRANS_MERCHANT_NAME = "transaction_merchant_name";
    public static final String KEY_CARD_TRANS_TYPE = "transaction_type";
    public static final String KEY_CARD_TRANS_AMOUNT = "transaction_amount";
    public static final String KEY_CARD_TRANS_TIME = "transaction_time";
    public static final String KEY_CARD_TRANS_STATUS = "transaction_status";
    public static final String KEY_CARD_TRANS_LOCATION = "transaction_location";


    public static final String KEY_CALLBACK_TYPE = "callbackType";
    public static final String KEY_USED_CITY = "usedCity";
    public static final String KEY_RECOMMENDED_CITY = "recommendedCity";
    public static final String KEY_MUST_UPGRADE_ENV = "mustUpgradeEnv";
    public static final String KEY_SERVICE_PHONE_NO = "servicePhoneNo";
    public static final String KEY_SERVICE_WEB_SITE = "serviceWebSite";
    public static final String KEY_SERVICE_TC_URL = "serviceTcUrl";
    public static final String KEY_SERVICE_EMAIL = "serviceEmail";
    /**
     * Status codes are two-digit strings and compared as text, so "5" or a padded value would not
     * match "05".
     */
    public static final String VAL_APP_STATUS_UPAY_OPEN = "05";
    public static final String VAL_APP_STATUS_UPAY_APPROVING = "02";
    public static final String VAL_APP_STATUS_UPAY_APPROVED = "00";
    public static final String VAL_APP_STATUS_UPAY_NOTAPPROVED = "01";
    public static final String VAL_APP_STATUS_UPAY_VIEW = "07";
    public static final String VAL_APP_STATUS_UPAY_APPLY = "06";
    public static final String VAL_INACTIVE_CARD = "0";
    public static final String VAL_ACTIVE_CARD = "1";

    public static final String VAL_CARD_TYPE_DEBITCARD = "01"; /* *储蓄卡*/
    public static final String VAL_CARD_TYPE_CREDITCARD = "02"; /* 信用卡*/
    public static final String VAL_CARD_TYPE_ECASH = "06"; /* 电子现金*/

    
    /**
     * Several groups below reuse the digits "0" to "3" for different meanings, so a value alone
     * does not say which group it belongs to; the key it was stored under decides how to read it.
     */
    public static final String VAL_CARD_TYPE_BUS = "1"; /* 城市公共交通*/
    public static final String VAL_CARD_TYPE_BANK = "0"; /* 银行卡*/
    public static final String VAL_TYPE_BUS_CHONGQING = "0"; /* 一卡通*/
    public static final String VAL_TYPE_BUS_SUZHOU = "1"; /* 苏州通*/
    public static final String VAL_TYPE_BUS_SZT= "2"; /* 深圳通*/
    public static final String VAL_TYPE_BUS_WUHAN= "3"; /* 武汉通*/
    public static final String TYPE_DEBITCARD = "0";
    public static final String TYPE_CREDITCARD = "1";
    public static final String VAL_TYPE_DEBITCARD = "0";
    public static final String VAL_TYPE_CREDITCARD = "1";

    
    /**
     * Record kinds are kept as single-digit strings, so they match by text, not by number.
     */
    public static final String VAL_TRANS_RECORD_TOPUP = "1"; /* 充值*/
    public static final String VAL_TRANS_RECORD_LOCAL_CONSUME = "2"; /* 非接触消费*/
    public static final String VAL_TRANS_RECORD_REMOTE_CONSUME = "3"; /* 网购消费*/

    public static final String KEY_CARD_PROMOTION_FLAG = "cardPromotionFlag";
    public static final String VAL_CARD_PROMOTION_EXIST="1";
    public static final String VAL_CARD_PROMOTION_NOT_EXIST="0";


    public static final String VAL_ORDER_STATUS_PAYMENT_TERMINAL = "0";
    public static final String VAL_ORDER_STATUS_PAYMENT_FAILED = "1";
    public static final String VAL_ORDER_STATUS_PAYMENT_SUCCESS = "2";
    public static final String VAL_ORDER_STATUS_APPLY_REFUND_SUCCESS = "3";
    public static final String KEY_SMS_AUTH_CODE = "smsAuthCode";

    
    public static final String KEY_EVENT = "event";
    public static final String KEY_FLYME_ID = "flymeID";
    public static final String KEY_ESE_CPLC = "eseCplc";
    public static final String KEY_PAY_TYPE = "payType";
    public static final String KEY_TOP_UP_AMOUNT = "topUpAmount";
    public static final String KEY_ORDER_TYPE = "orderType";
    public static final String KEY_ORDER_STATUS_DESC = "orderStatusDesc";
    public static final String KEY_CITY_CODE = "cityCode";
    public static final String KEY_RECHARGE_PROMOTION_FLAG = "rechargePromotionFlag";
    public static final String KEY_LNT_CITY_LONGITUDE = "longitude";
    public static final String KEY_LNT_CITY_LATITUDE = "latitude";
    public static final String KEY_PAYMENT_CHANNEL_LIST = "paymentChannelList";
    public static final String KEY_OPERATING_VIRTUAL_CARDS_ID = "operatingVirtualCardsId";
    
    public static final String KEY_CARD_RECHARGE_LOWER_LIMIT = "cardRechargeLowerLimit";
    public static final String KEY_CARD_RECHARGE_MODE = "cardRechargeMode";
    public static final String KEY_TOPUP_AMOUNT_LIST = "topupAmountList";
    
    public static final String KEY_CARD_ALIAS_PAN = "cardAliasPan";
    public static final String KEY_LOGIC_CARD_TYPE = "logiccardtype";
    public static final String KEY_CARD_OVERDRAW = "cardBalanceOverdraw";

    
    public static final String VAL_TRANS_ACTION_TYPE_SNB_APPLY = "1";
    public static final String VAL_TRANS_ACTION_TYPE_SNB_TOPUP = "2";
    public static final String VAL_TRANS_ACTION_TYPE_SNB_APPLY_AND_TOPUP = "3";

    public static final String KEY_TRANS_ACTION_TYPE = "transaction_action_type"; ///* 交易类型: 1申请 2充值 3申请并充值 */
    public static final String KEY_TRANS_APPLY_DEL = "transaction_appley_del";
    public static final String KEY_CARD_PROCUCT_ID = "cardProductId";
    public static final String KEY_ORDER_MONEY = "orderMoney";
    public static final String KEY_SHIFT_PROTOCAL_TITLE = "shiftProtocolTitle";
    public static final String KEY_SHIFT_PROTOCAL_URL = "shiftProtocolUrl";
    public static final String KEY_ORDER_PAYMENT_CHANNEL = "paymentChannel";
    public static final String KEY_PROTOCAL_TITLE = "protocalTitle";
    public static final String KEY_PROTOCAL_URL = "protocolUrl";

    public static final String KEY_TRANS_ELEMENT_TYPE = "transElementType";
    public static final String KEY_TRANS_ELEMENT_HINT = "transElementHint";
    public static final String KEY_TRANS_ELEMENT_VALUE = "transElementValue";
    public static final String KEY_TRANS_ELEMENT_NAME = "transElementName";
    public static final String KEY_TRANS_ELEMENT_ID = "transElementID";
    public static final String KEY_TRANS_ELEMENT_IS_MUST_SHOW = "transElementIsMustShow";
    public static final String KEY_TRANS_ELEMENT_VERIRY_RULE = "transElementVerifyRule";
    public static final String KEY_TRANS_ELEMENT_LABLE = "transElementLable";
    public static final String KEY_USER_RULE = "userRule";
    public static final String KEY_USER_RULE_DESC = "userRuleDesc";
    /**
     * Element IDs fall in two ranges, 0x01 to 0x0c and 0x32 to 0x3b, and all of them are distinct;
     * the second range is not declared in numeric order, so check both ranges before adding a new
     * one.
     */
    public static final int VAL_TRANS_ELEMENT_ID_CARD_HOLDER_NAME = 0x01;
    public static final int VAL_TRANS_ELEMENT_ID_ID_TYPE = 0x02;
    public static final int VAL_TRANS_ELEMENT_ID_ID_NO = 0x03;
    public static final int VAL_TRANS_ELEMENT_ID_PHONE_NO = 0x04;
    public static final int VAL_TRANS_ELEMENT_ID_SMS_AUTH_CODE = 0x05;
    public static final int VAL_TRANS_ELEMENT_ID_ACCOUNT_LIMIT = 0x06;
    public static final int VAL_TRANS_ELEMENT_ID_ACCOUNT_TYPE = 0x07;
    public static final int VAL_TRANS_ELEMENT_ID_PAN = 0x08;
    public static final int VAL_TRANS_ELEMENT_ID_PIN = 0x09;
    public static final int VAL_TRANS_ELEMENT_ID_CARD_TYPE = 0x0a;
    public static final int VAL_TRANS_ELEMENT_ID_CVN2 = 0x0b;
    public static final int VAL_TRANS_ELEMENT_ID_EXPIRY_DATE = 0x0c;
    public static final int VAL_TRANS_ELEMENT_ID_FLYME_ID = 0x32;
    public static final int VAL_TRANS_ELEMENT_ID_CURRENT_ACTIVITY = 0x33;
    public static final int VAL_TRANS_ELEMENT_ID_CARD_NO = 0x35;
    public static final int VAL_TRANS_ELEMENT_ID_PAYMENT_CHANNEL = 0x34;
    public static final int VAL_TRANS_ELEMENT_ID_ORDER_NO = 0x37;
    public static final int VAL_TRANS_ELEMENT_ID_PAYMENT_MONEY = 0x36;
    public static final int VAL_TRANS_ELEMENT_ID_PAY_TYPE = 0x39;
    public static final int VAL_TRANS_ELEMENT_ID_PROMOTION_FLAG = 0x38;
    public static final int VAL_TRANS_ELEMENT_ID_CITY_CODE = 0x3a;
    public static final int VAL_TRANS_ELEMENT_ID_PHONE_NUM = 0x3b;

    /**
     * These take their text from the enum constant names when the class loads, so renaming an enum
     * constant changes the stored value; they are not compile-time constants and cannot serve as
     * case labels in a switch on String.
     */
    public static final String VAL_CARD_STATUS_INITIAL = MzServerConstants.CardStatus.INITIAL.name();
    public static final String VAL_CARD_STATUS_PERSONALIZED = MzServerConstants.CardStatus.PERSONALIZED.name();
    public static final String VAL_CARD_STATUS_ACTIVE = MzServerConstants.CardStatus.ACTIVE.name();
    public static final String VAL_CARD_STATUS_DELETED = MzServerConstants.CardStatus.DELETED.name();
    public static final String VAL_CARD_STATUS_SUSPENDED = MzServerConstants.CardStatus.SUSPENDED.name();

    public static final String VAL_CARD_TYPE_CREDIT = "CREDIT";
    public static final String VAL_CARD_TYPE_DEBIT = "DEBIT";

    public static final String KEY_CARD_REFERENCE_ID = "cardReferenceID";
    public static final String KEY_CARD_ACTIVITY_APPLY_FEE = "activityApplyCardFee";
    public static final String KEY_CARD_ACTIVITY_RECHARGE_FEE = "activityRechargeFee";

    public static final String KEY_CARD_APPLY_FEE = "applyCardFee";
    public static final String KEY_CARD_APPLY_FEE_ORIGIN = "applyCardFeeOrigin";
    public static final String KEY_CARD_APPLY_MODE = "applyMode";
    public static final String KEY_CARD_RECHARGE_FEE = "rechargeFee ";

    public static final String KEY_CARD_NAME = "appletName";
    public static final String KEY_CARD_DESC = "appletDescription";
    public static final String KEY_CARD_LOGO = "appletLogo";
    public static final String KEY_CARD_MZ_ICON = "appletMzIcon";
    public static final String KEY_CARD_ICON = "appletIcon";
    public static final String KEY_CARD_TRANS_ELEMENTS = "appTransElements";
    public static final String KEY_CARD_DETAIL = "appDetail";
    

    public static final String KEY_BANK_CARD_TYPE = "bankCardType";

    public static final String KEY_PAN_ALIAS = "panAlias";
    public static final String KEY_VIRTUAL_CARD_NO = "virtualCardNumber";
    public static final String KEY_VIRTUAL_CARDS_ALIAS_PAN = "virtualCardsAliasPan";
    public static final String KEY_VIRTUAL_CARD_ALIAS_PAN = "virtualCardAliasPan";

    public static final String KEY_CARD_PROVIDER_LOGO = "cardProviderLogo";

    public static final String KEY_CARD_DOWNLOAD_COUNT = "appletDownloadCount";
    public static final String KEY_CARD_APPLY_TIME = "appletApplyTime";
    public static final String KEY_CARD_SPTSM_OWNER = "appletSpTsmOwner";
    public static final String KEY_CARD_PUBLISH_STATUS = "appletPublishStatus";
    public static final String KEY_CARD_STATUS = "cardStatus";
    public static final String KEY_CARD_PUBLISH_TIME = "appletPublishTime";
    public static final String KEY_CARD_MZ_DEFAULT_ICON = "appletMzDefaultIcon";
    public static final String KEY_CARD_PROVIDER_AGREEMENT = "cardProviderAgreement";
    public static final String KEY_CARD_UP_AGREEMENT = "unionPayAgreement";

    /**
     * getCallBackType can only return 0 to 31, so types from 32 upward, including the 200 and 500
     * ranges, never come out of it and must be set directly by whatever code uses them.
     */
    public static final int CALLBACK_TYPE_GET_SNB_APP_LIST = 1;
    public static final int CALLBACK_TYPE_GET_UPAY_APP_LIST = 2;
    public static final int CALLBACK_TYPE_GET_UPAY_SE_APP_LIST = 4;
    public static final int CALLBACK_TYPE_GET_SNB_SE_APP_LIST = 3;
    public static final int CALLBACK_TYPE_LOCK_DEVICE = 31;
    public static final int CALLBACK_TYPE_CARD_STATUS_CHANGED = 32;
    public static final int CALLBACK_TYPE_ACTIVATE_CARD = 33;
    public static final int CALLBACK_TYPE_SET_DEFAULT_CARD = 6;
    public static final int CALLBACK_TYPE_GET_DEFAULT_CARD = 5;
    public static final int CALLBACK_TYPE_IS_DEFAULT_CARD = 7;

    public static final int CALLBACK_TYPE_APPLY_CARD_PREPARE = 8;
    public static final int CALLBACK_TYPE_APPLY_CARD = 9;
    public static final int CALLBACK_TYPE_GET_CARD_DETAIL = 10;
    public static final int CALLBACK_TYPE_GET_TRANS_RECORDS = 11;
    public static final int CALLBACK_TYPE_ECASH_TOP_UP = 12;
    public static final int CALLBACK_TYPE_DELETE_CARD = 13;

    public static final int CALLBACK_TYPE_GET_SE_ID = 14;
    public static final int CALLBACK_TYPE_GET_SMS_AUTH_CODE = 15;
    public static final int CALLBACK_TYPE_GET_CARD_NO_BALANCE = 16;
    public static final int CALLBACK_TYPE_SNB_INIT = 17;
    public static final int CALLBACK_TYPE_UPAY_INIT = 18;

    public static final int CALLBACK_TYPE_PAYMENT_COMPLETED = 19;
    public static final int CALLBACK_TYPE_GET_APPLY_CARD_FEE = 20;
    public static final int CALLBACK_TYPE_APPLY_REFUND = 21;
    public static final int CALLBACK_TYPE_CHK_ENVIRONMENT = 22;
    public static final int CALLBACK_TYPE_ENVIRONMENT_UPGRADE = 23;
    public static final int CALLBACK_TYPE_BEFORE_PAY = 24;
    public static final int CALLBACK_TYPE_EXEC_TSM_LIB_DATA = 25;
    public static final int CALLBACK_TYPE_CARD_OPENED = 26;
    public static final int CALLBACK_TYPE_APPLY_WIPEOUT = 27;
    public static final int CALLBACK_TYPE_APPLY_DELETE_CARD = 28;
    public static final int CALLBACK_TYPE_WIPEOUT = 29;
    public static final int CALLBACK_TYPE_APPLY_LOCK_DEVICE = 30;

    public static final int CALLBACK_TYPE_GET_OPENED_APP_LIST = 34;
    public static final int CALLBACK_TYPE_GET_ISSUERS_INFO = 35;

    public static final int CALLBACK_TYPE_CANCEL_SMS_AUTH_CODE = 36;

    public static final int CALLBACK_TYPE_GET_SNB_RECHARGE_RECORD = 200;
    public static final int CALLBACK_TYPE_GET_SNB_EXCEPTION_ORDERS = 201;
    public static final int CALLBACK_TYPE_GET_SNB_ORDER_STATUS = 202;

    public static final int CALLBACK_TYPE_TEST_INTERFACE = 500;
    

    public static final String KEY_INS_STATUS = "install_status";
    public static final String KEY_ACTIVATION_STATUS = "activation_status";

    public static final String KEY_UPGRADE_VERSION_CODE = "upgrade_version_code";
    public static final String KEY_UPGRADE_VERSION_NAME = "upgrade_version_name";
	public static final String KEY_UPGRADE_SIZE = "upgrade_size";
    public static final String KEY_UPGRADE_URL = "upgrade_url";
    public static final String KEY_UPGRADE_LOG = "upgrade_log";
    public static final String EXTRA_AID = "com.meizu.nfc.EXTRA_AID";
    public static final String ACTION_SET_DEFAULT_CARD = "com.meizu.nfc.action.SET_DEFAULT_CARD";
    public static final String BIND_ACTION = "com.meizu.cardwallet.CardWalletService";
    public static final String BIND_ICardWalletService_ACTION = "com.meizu.cardwallet.ICardWalletService";
    public static final String RECEIVE_SMARTCARD_INFO = "org.simalliance.openmobileapi.SMARTCARD";
    /**
     * Integer code rather than a key, unlike the strings around it.
     */
    public static final int MSG_GET_CPLC = 1000;
    public static final String EXTRA_IS_DEFAULT_CARD = "com.meizu.nfc.EXTRA_IS_DEFAULT_CARD";
    public static final String KEY_IS_DEFAULT_CARD = "isDefaultCard";
    public static final String DB_DEFAULT_CARD_AID = "com.meizu.nfc.DEFAULT_CARD_AID";
    public static final String DB_ONLY_ONE_DEFAULT_CARD = "com.meizu.nfc.ONLY_ONE_DEFAULT_CARD";
    public static final String ACTION_CARD_STATUS_CHANGED = "com.meizu.mznfcpay.ACTION_CARD_STATUS_CHANGED";
    public static final String ACTIVITY_BUSCARDHOME = "com.meizu.payservice.ui.home.HomeActivity";
    /**
     * Both home activity constants hold the same class name, so either one opens the same screen.
     */
    public static final String ACTIVITY_BANKCARDHOME = "com.meizu.payservice.ui.home.HomeActivity";
    public static final String ACTION_CARD_OPERATING = "com.meizu.mznfcpay.ACTION_CARD_OPERATING";
    /**
     * Kept as uppercase hexadecimal text, so String.equals only matches an AID written in the same
     * case.
     */
    public static final String AID_MIFARE_INSTANCE = "A0000003964D344D114D45495A554D46";
    public static final String AID_SZT_INSTANCE = "535A542E57414C4C45542E454E56";    


    /**
     * V and D are public and non-final, default to true, and can be flipped at run time by any
     * class.
     */
    public static boolean V = true;
    /**
     * debug copies D once, when the class loads; setting D afterwards leaves debug at its old
     * value, so change both to switch logging everywhere.
     */
    public static boolean D = true;
    /** Same switch as D, under the name the bus-card code reads. */
    public static boolean debug = D;

    /**
     * Owner 1 gives the snowball name, owner 2 gives the upay name, and any other value, including
     * SPTSM_OWNER_ID 0, returns the fallback string.
     */
    public final static String getSpTsmName(int ownerId) {
        String name = "Unknow sp tsm";
        switch (ownerId) {
            case Constants.SNB_SPTSM_OWNER_ID:
                name = VAL_APP_SPTSM_SNOWBALL;
                break;
            case Constants.UPAY_SPTSM_OWNER_ID:
                name = VAL_APP_SPTSM_UPAY;
                break;
        }
        return name;
    }

    /**
     * Splits on size: a code of at most 1000000 keeps its type in the low five bits, a larger one
     * is decoded from its leading decimal digits; either way the result lies between 0 and 31.
     */
    public static final int getCallBackType(int data) {
        // The -1 start never reaches the caller, because digits is always 1 or 2 and both cases
        // assign type.
        int type = -1;

        int digits = 1;
        // The test is strict, so exactly 1000000 stays on the short path and yields 1000000 & 31 =
        // 0.
        if (data > 1000000) digits = 2;

        switch (digits) {
            case 1:
                // Keeps the low five bits; for 105, made from error 3 and type 9 as 3 * 32 + 9,
                // this gives 105 & 31 = 9, CALLBACK_TYPE_APPLY_CARD, and getRealErrCode(105) gives
                // the 3 back.
                type = data & 0x1F;
                break;
            case 2:
                type = resolveCallbackType(data);
                break;
        }

        return type;
    }
    
    // Long codes carry a five-digit prefix that selects the callback type.
    private static final int resolveCallbackType(int data){ 
        int type = -1;
        // Starting from CALLBACK_TYPE_UPAY_INIT is what makes the "10001" case return 18: that
        // case leaves type unchanged.
        type = CALLBACK_TYPE_UPAY_INIT;
        
        String digits = Integer.toString(data);
        // Safe because the caller guarantees seven or more digits; for 10012345 the prefix is
        // "10012", which maps to CALLBACK_TYPE_APPLY_CARD (9).
        String callbackType = digits.substring(0,5);
        // Several prefixes share a result: "10006" and "10011" both give
        // CALLBACK_TYPE_APPLY_CARD_PREPARE, "10012" and "10013" give CALLBACK_TYPE_APPLY_CARD, and
        // "10010" and "10024" give CALLBACK_TYPE_GET_CARD_DETAIL. Matching is by exact string, so
        // order among the cases does not matter.
        switch(callbackType){
            case "10001" :
                type = type;
                break;
            case "10007" :
                type = CALLBACK_TYPE_GET_UPAY_SE_APP_LIST;
                break;
            case "10008" :
                type = CALLBACK_TYPE_GET_UPAY_APP_LIST;
                break;
            case "10010" :
                type = CALLBACK_TYPE_GET_CARD_DETAIL;
                break;
            case "10011" :
                type = CALLBACK_TYPE_APPLY_CARD_PREPARE;
                break;
            case "10012" :
                type = CALLBACK_TYPE_APPLY_CARD;
                break;
            case "10006" :
                type = CALLBACK_TYPE_APPLY_CARD_PREPARE;
                break;
            case "10013" :
                type = CALLBACK_TYPE_APPLY_CARD;
                break;
            case "10024" :
                type = CALLBACK_TYPE_GET_CARD_DETAIL;
                break;
            case "10020" :
                type = CALLBACK_TYPE_ECASH_TOP_UP;
                break;
            case "10014" :
                type = CALLBACK_TYPE_DELETE_CARD;
                break;
            case "10025" :
                type = CALLBACK_TYPE_SET_DEFAULT_CARD;
                break;
            case "10026" :
                type = CALLBACK_TYPE_GET_DEFAULT_CARD;
                break;
            case "10005" :
                type = CALLBACK_TYPE_GET_SE_ID;
                break;
            case "10019" :
                type = CALLBACK_TYPE_GET_SMS_AUTH_CODE;
                break;
            case "10021" :
                type = CALLBACK_TYPE_GET_TRANS_RECORDS;
                break;
            default :
                // An unknown prefix falls back to the short-path rule; 2000000 has prefix "20000",
                // not listed, and 2000000 & 31 = 0 because 2000000 is 62500 * 32.
                type = data & 0x1F;
                break;
        }
        return type;
    }

    /**
     * Arithmetic shift, so this is the code divided by 32 rounded toward negative infinity and the
     * sign survives: 105 gives 3, -1 gives -1. For long codes it is not the five-digit prefix;
     * 10012345 >> 5 is 312885, while its type comes from "10012".
     */
    public static final int getRealErrCode(int code) {
        return (code >> 5);
    }
}
