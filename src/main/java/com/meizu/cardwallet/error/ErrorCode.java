/*
 * Defines the integer and string status codes used across the card wallet, plus a small mutable
 * holder that pairs one code with a text description. Most failure codes are negative and grouped
 * by magnitude, so the block of a value, such as -1700000 or -2200000, shows which layer reported
 * it. Server card errors come in two parallel forms: SNB ints and SP strings. The holder is built
 * with both values and can be changed later through its setters, and nothing here checks that a
 * code is one of the listed constants.
 */
package com.meizu.cardwallet.error;

/**
 * All Error codes list.
 */

public class ErrorCode {
    public static final String DESC_SUCCESS = "success";
    /**
     * Is the negation of PAYMENT_SUCCESS_STATUS below (-9000 versus 9000), so a sign check alone
     * separates the two.
     */
    public static final int CALLBACK_BEFORE_PAY = -9000;

    /**
     * Zero is the generic success value; it differs from PAYMENT_SUCCESS_STATUS (9000) and from
     * the string UPAY_SUCCESS_CODE, so a success check must compare against the constant of the
     * same scheme as the value being tested.
     */
    public static final int SUCCESS_STATUS = 0;

    /**
     * Code held by this instance; any int is accepted, including values that match none of the
     * listed constants.
     */
    private int mErrorCode;
    /**
     * Description paired with mErrorCode; it is null if the caller passed null.
     */
    private String mDesc;

    public static final int PAYMENT_SUCCESS_STATUS = 9000;
    /**
     * Kept as a String, so it must be compared with equals against a textual result, not with an
     * int.
     */
    public static final String UPAY_SUCCESS_CODE = "10000";

    /**
     * card related.
     */
    public static final int PROMOTION_EXIST = 100;
    /**
     * Together with PROMOTION_EXIST (100) this forms a two-value flag; the IS_DEFUALT_CARD pair
     * below uses 1 and 0 for the same kind of yes/no answer.
     */
    public static final int PROMOTION_NOT_EXIST = 101;
    public static final int IS_DEFUALT_CARD = 1;
    public static final int IS_NOT_DEFUALT_CARD = 0;

    /**
     * Positive card validation codes numbered consecutively from 430001 to 430008; they are far
     * from the negative client-side codes, so the sign alone tells the two groups apart.
     */
    public static final int ERR_CODE_CARD_INFO_ERROR = 430001;
    public static final int ERR_CODE_CARD_START_DATE_ERROR = 430002;
    public static final int ERR_CODE_CARD_WALLET_INVALID = 430003;
    public static final int ERR_CODE_CARD_NOT_ENABLED = 430004;
    public static final int ERR_CODE_CARD_IN_BLACK_LIST = 430005;
    public static final int ERR_CODE_CARD_WALLET_ERROR = 430006;
    public static final int ERR_CODE_CARD_OVERDRAFT_NEGATIVE = 430007;
    public static final int ERR_CODE_CARD_VALIDATE_ERROR = 430008;

    public static final int ERR_CODE_HAD_BEEN_PERSONAL = 400405;

    /**
     * Each SNB int equals the hexadecimal number formed by ERR_CODE_CARD_PREFIX_SP followed by the
     * SP string of the same meaning; for example, "02" + "0088" read as hex is 0x020088 = 131072 +
     * 136 = 131208. Keep that relation when adding a pair.
     */
    public static final int ERR_CODE_CARD_BALANCE_OVER_MAX_SNB = 131208;
    public static final int ERR_CODE_CARD_EF_TYPE_INCONSISTANT_SNB = 131119;
    public static final int ERR_CODE_CARD_FORBIDDENED_IN_SERVER_SNB = 131094;
    public static final int ERR_CODE_CARD_NOT_EXIST_IN_SERVER_SNB = 131093;
    public static final int ERR_CODE_CARD_OVER_DEFAULT_SNB = 131180;
    /**
     * The same rule with the largest suffix gives "02" + "9999" = 0x029999 = 131072 + 39321 =
     * 170393, which is why this value lies outside the 131xxx range.
     */
    public static final int ERR_CODE_CARD_SERVER_BUSY_SNB = 170393;

    /**
     * Two-character prefix that, placed before any four-character SP code, gives the hexadecimal
     * form of its SNB twin.
     */
    public static final String ERR_CODE_CARD_PREFIX_SP = "02";
    /**
     * SP codes are four hexadecimal digits kept as strings, so letters such as those in "002F" or
     * "006C" are case-sensitive when compared with String.equals.
     */
    public static final String ERR_CODE_CARD_NOT_EXIST_IN_SERVER_SP = "0015";
    public static final String ERR_CODE_CARD_FORBIDDENED_IN_SERVER_SP = "0016";
    public static final String ERR_CODE_CARD_EF_TYPE_INCONSISTANT_SP = "002F";
    public static final String ERR_CODE_CARD_BALANCE_OVER_MAX_SP = "0088";
    public static final String ERR_CODE_CARD_OVER_DEFAULT_SP = "006C";
    public static final String ERR_CODE_CARD_SERVER_BUSY_SP = "9999";
    /**
     * Here the SP and SNB forms are declared side by side: "02" + "016D" = 0x02016D = 131437, and
     * the next pair gives 0x020170 = 131440.
     */
    public static final String ERR_CODE_CARD_NOT_MULTIPLE_INTEGER_SP = "016D";
    public static final int ERR_CODE_CARD_NOT_MULTIPLE_INTEGER_SNB = 131437;
    public static final String ERR_CODE_CARD_OVER_SINGLE_MAX_SP = "0170";
    public static final int ERR_CODE_CARD_OVER_SINGLE_MAX_SNB = 131440;


    /**
     * By value this belongs to the -60000xx order and payment block below, not to the card
     * constants around it.
     */
    public static final int ERR_CODE_CARD_NOT_PERSON = -6000013;

    /**
     * Falls in the -15000xx block, which also holds the service binding, NFC and generic exception
     * codes.
     */
    public static final int ERR_CODE_APPLET_UNINSTALLED = -1500005;

    //CRS--Client Runtime State--terminal state.
    public static final int ERR_CODE_SE_CRS_STATE_UNSUPPORT = -1700011;
    /**
     * The -17000xx block covers secure element failures: CRS state changes here, and channel
     * opening, missing reader and APDU response problems further down.
     */
    public static final int ERR_CODE_SE_CRS_STATE_SET_FAILED = -1700012;
    public static final int ERR_CODE_SE_CRS_DEACTIVATED_SET_FAILED = -1700013;
    public static final int ERR_CODE_SE_CRS_ACTIVATED_SET_FAILED = -1700014;
    public static final int ERR_CODE_SE_EXCEPTION = -1700000;
    public static final int ERR_CODE_IMPLEMENT_IN_FUTURE = -5100000;
    public static final int ERR_CODE_ENROLL_RESP_ERROR = -5100001;
    public static final int ERR_CODE_APPLET_CLASS_UNKNOWN = -5000000;
    /**
     * Codes from -6000000 to -6000017 cover order creation, payment, personalisation and top-up
     * steps; they are not declared in numeric order, since -6000013 appears earlier in the class.
     */
    public static final int ERR_CODE_CREATED_DMSD_REMOTE_EX = -6000000;
    public static final int ERR_CODE_CREATED_DMSD_EX = -6000001;
    public static final int ERR_CODE_GET_ORDER_EX = -6000002;
    public static final int ERR_CODE_GET_ORDER_RESP_NULL = -6000003;
    public static final int ERR_CODE_GET_ORDER_RESULT_ERR = -6000004;
    public static final int ERR_CODE_GET_ORDER_BIZ_NO_OR_NOTIFY_URL_NULL = -6000005;
    public static final int ERR_CODE_CHK_ALIPAY_FAILED = -6000005;
    public static final int ERR_CODE_CHK_ALIPAY_RES_NULL = -6000006;
    public static final int ERR_CODE_PERSON_EX = -6000007;
    public static final int ERR_CODE_PERSON_REMOTE_EX = -6000008;
    public static final int ERR_CODE_PERSON_FAILED = -6000009;
    public static final int ERR_CODE_PERSON_PARAM_NULL = -6000010;
    public static final int ERR_CODE_CREATED_DMSD_FAILED = -6000011;
    public static final int ERR_CODE_GET_ORDER_AND_PAY_FAILED = -6000012;
    public static final int ERR_CODE_UNKNOWN_PAY_TYPE = -6000014;
    public static final int ERR_CODE_TOPUP_EX = -6000015;
    public static final int ERR_CODE_TOPUP_REMOTE_EX = -6000016;
    public static final int ERR_CODE_TOPUP_CARDNO_NULL = -6000017;
    /**
     * The -20000xx block reports null inputs and null application or list responses.
     */
    public static final int ERR_CODE_PAN_NULL = -2000000;
    public static final int ERR_CODE_ENCRYPT_PAN_NULL = -2000001;
    public static final int ERR_CODE_APPID_NULL = -2000002;
    public static final int ERR_CODE_APP_DETAIL_NULL = -2000003;
    public static final int ERR_CODE_TRANS_ELEMENTS_NULL = -2000004;
    public static final int ERR_CODE_APP_DOWNLOAD_APPLY_RES_NULL = -2000005;
    public static final int ERR_CODE_GET_APP_LIST_RES_NULL = -2000006;
    public static final int ERR_CODE_GET_APP_LIST_NULL = -2000007;
    /**
     * Application status values share the -21000xx block; no constant takes -2100003 or -2100004,
     * and APPLY, OPEN and VIEW are declared out of numeric order.
     */
    public static final int ERR_CODE_APP_STATUS_APPROVED = -2100000;
    public static final int ERR_CODE_APP_STATUS_NOTAPPROVED = -2100001;
    public static final int ERR_CODE_APP_STATUS_APPROVING = -2100002;
    public static final int ERR_CODE_APP_STATUS_APPLY = -2100006;
    public static final int ERR_CODE_APP_STATUS_OPEN = -2100005;
    public static final int ERR_CODE_APP_STATUS_VIEW = -2100007;
    /**
     * The -22000xx block holds remote request failures and unusable responses, sub-grouped by
     * tens: -22000xx for the request itself, -220002x for missing transaction elements and
     * -220005x for null responses.
     */
    public static final int ERR_CODE_REQ_REMOTE_SERVER_EX = -2200000;
    public static final int ERR_CODE_REQ_REMOTE_SERVER_INTERRUPTED_EX = -2200001;
    public static final int ERR_CODE_UNKNOWN_CARD_TYPE = -2200002;
    public static final int ERR_CODE_TRANS_ELEMENTS_CVN2_NULL = -2200005;
    public static final int ERR_CODE_CARD_PRODUCT_RESP_NULL = -2200052;
    public static final int ERR_CODE_CARD_PRODUCT_RESP_VALUE_NULL = -2200053;
    /**
     * Each response has an even code for a null response and the next odd code for a null value
     * inside it, for example ENROLL -2200050/-2200051 and CHECK_BIN -2200056/-2200057.
     */
    public static final int ERR_CODE_ENROLL_RESP_NULL = -2200050;
    public static final int ERR_CODE_ENROLL_RESP_VALUE_NULL = -2200051;
    public static final int ERR_CODE_ISSUER_INFO_RESP_NULL = -2200054;
    public static final int ERR_CODE_ISSUER_INFO_RESP_VALUE_NULL = -2200055;
    public static final int ERR_CODE_CHECK_BIN_RESP_NULL = -2200056;
    public static final int ERR_CODE_CHECK_BIN_RESP_VALUE_NULL = -2200057;
    public static final int ERR_CODE_CANNOT_SEARCH_PUSH_DATA = -2200080;
    public static final int ERR_CODE_TRANS_ELEMENTS_PAN_NULL = -2200020;
    public static final int ERR_CODE_TRANS_ELEMENTS_EXP_DATE_NULL = -2200021;
    public static final int ERR_CODE_TRANS_ELEMENTS_PHONE_NO_NULL = -2200022;
    public static final int ERR_CODE_TRANS_ELEMENTS_PIN_NULL = -2200023;
    /**
     * A single base for the -3000000 block; RequestRemoteServer returns the raw HTTP status, such
     * as 404, without applying this base.
     */
    public static final int ERR_CODE_HTTP_BASE = -3000000;
    public static final int ERR_CODE_DATA_FORMAT_ERROR = -4000000;
    public static final int ERR_CODE_SE_OPEN_CHANNEL_FAILED = -1700004;
    public static final int ERR_CODE_SE_APDU_RSP_EXCEPTION = -1700010;
    public static final int ERR_CODE_UNSUPPORT = -1500003;
    public static final int ERR_CODE_UNSUPPORT_NFC = -1500006;
    public static final int ERR_CODE_BIND_SERVICE_EXCEPTION = -1500002;
    public static final int ERR_CODE_EXCEPTION = -1500000;
    /**
     * Each -10000xx code names one Java exception kind (number format, null pointer, JSON,
     * encoding, client protocol, IO, illegal argument), and -1000000 is the timeout.
     */
    public static final int ERR_CODE_CLIENT_PROTOCOL_EX = -1000005;
    public static final int ERR_CODE_ILLEGAL_Argu_EX = -1000007;
    public static final int ERR_CODE_REMOTE_EXCEPTION = -1500001;
    public static final int ERR_CODE_IO_EX = -1000006;
    public static final int ERR_CODE_ENCODING_EX = -1000004;
    public static final int ERR_CODE_NUMBER_FORMAT_EX = -1000001;
    public static final int ERR_CODE_TIMEOUT = -1000000;
    public static final int ERR_CODE_NULL_POINTER_EX = -1000002;
    public static final int ERR_CODE_JSON_EX = -1000003;
    public static final int ERR_CODE_INTERRUPTED_EXCEPTION = -1500008;
    public static final int ERR_CODE_NONE_ESE_READER = -1700002;
    /**
     * The -16000xx codes cover reading card data: one code for number and balance together, and
     * one for each part alone.
     */
    public static final int ERR_CODE_GET_CARD_NO_BALANCE = -1600000;
    public static final int ERR_CODE_GET_CARD_NO = -1600001;
    public static final int ERR_CODE_GET_CARD_BALANCE = -1600002;
    public static final int ERR_CODE_NFC_TURN_ON_FAILED = -1500007;
    /**
     * Cancellation has its own -7000000 block, separate from the -60000xx payment failures.
     */
    public static final int ERR_CODE_PAYMENT_CANCEL = -7000000;

    /**
     * The accessors are final, so subclasses cannot change how the code and description are read
     * or written.
     */
    public final int getErrCode() {
        return mErrorCode;
    }

    public final void setErrCode(final int errCode) {
        this.mErrorCode = errCode;
    }

    public final String getErrDesc() {
        return mDesc;
    }

    public final void setErrDesc(final String desc) {
        this.mDesc = desc;
    }

    /**
     * Sets both fields with no validation, so the code may be any int and the description may be
     * null.
     */
    public ErrorCode(final int errCode, final String desc) {
        mDesc = desc;
        mErrorCode = errCode;
    }
}
