/*
 * Holds shared string and int constants for bus cards (type codes, AIDs, card IDs, city codes,
 * payment channels, order states and server URLs) plus a few static helpers. getImei and getSn
 * fill static mutable fields the first time they get a non-null value, then return that cached
 * value. The AID predicates compare a given AID against the current and older AID of one card
 * family.
 */
package com.meizu.cardwallet.buscard;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.meizu.tsmagent.buscard.common.StringUtils2;

/** Constants. used to define const values relative to Bus Card. */
public class BusConstants{

    /**
     * Cache for getImei. Null means no value has been found yet, so each call repeats the lookups
     * until one succeeds. The field is public and writable, so assigning it elsewhere overrides
     * the lookup.
     */
    public static String    IMEI               = null;

    /**
     * BusCardFactory.createCard accepts these type codes alongside the matching AID; for example,
     * "2" and SZT_AID both build a SztBusCard.
     */
    public static final String    TYPE_BUS_CHONGQING = "0";
    public static final String    TYPE_BUS_SUZHOU    = "1";
    public static final String    TYPE_BUS_SZT       = "2";
    public static final String    TYPE_BUS_WUHAN     = "3";
    public static final String    TYPE_BUS_BEIJING   = "4";
    /**
     * BusCardFactory still matches this code, as well as LNT_AID, to build an LntBusCard.
     */
    @Deprecated
    public static final String    TYPE_BUS_LINGNAN   = "5";
    public static final String    TYPE_BUS_TAIZHOU   = "6";
    /** app pkg name. */
    public static final String    PKG_NAME           = "com.meizu.mznfcpay";
    /** Constant AID definition. */
    public static final String    SZT_AID            = "535A542E57414C4C45542E454E56";
    public static final String    CQT_AID            = "4351515041592E5359533331";
    public static final String    SUZT_AID           = "535558494E2E4D46";
    public static final String    WHT_AID            = "A0000053425748544B";
    public static final String    BJT_AID            = "A00000063201010510009156000014A1";
    /**
     * Second Beijing AID. isBJTBusCard accepts it as well as BJT_AID, and isBJTBusOldCard accepts
     * only it.
     */
    public static final String    BJT_OLD_AID        = "9156000014010001";
    /** 5943542E55534552. */
    public static final String    LNT_AID            = "5943542E55534552";
    /**
     * isLNTBusCard accepts this as well as LNT_AID. BusCardFactory's switch matches only LNT_AID,
     * so passing this value there throws InvalidParameterException.
     */
    public static final String    LNT_NEW_AID        = "5943542E555345525800022058100000";

    public static final String    TZT_AID            = "315041592E5359532E4444463031";

    public static final String    CONTENT_TYPE       = "application/json; charset=utf-8";

    public static final String    CQT_CARDID         = "90000022";
    public static final String    SUZT_CARDID        = "90000024";
    public static final String    SZT_CARDID         = "90000025";
    public static final String    LNT_CARDID         = "90000029";
    public static final String    WHT_CARDID         = "90000026";
    public static final String    BJT_CARDID         = "90000028";
    public static final String    TZT_CARDID         = "90000021";

    /** cityCode.
     *  0	重庆通
     *  1	苏州通
     *  2	深圳通
     *  3	武汉通
     *  4	北京“一卡通”
     */
    public static final String    CQT_CITY_CODE      = "0";
    public static final String    SUZT_CITY_CODE     = "1";
    public static final String    SZT_CITY_CODE      = "2";
    public static final String    WHT_CITY_CODE      = "3";
    public static final String    BJT_CITY_CODE      = "4";
    /**
     * Most city codes reuse the TYPE_BUS_* digits (SZT is "2" in both), but the Lingnan city code
     * is "00" while its type code is "5". It equals CityCode.WholeProvince.value().
     */
    public static final String    LNT_CITY_CODE      = "00";

    /**
     * Equals TYPE_BUS_TAIZHOU, although the city code table above does not list it.
     */
    public static final String    TZT_CITY_CODE      = "6";

    /** 支付宝 通道. */
    public static final String    PAYMENT_CHANNEL_ALIPAY    = "07";
    /** cup 通道. */
    public static final String    PAYMENT_CHANNEL_CUP       = "01";

    public static final String    OPERATION_LOADINSTALL     = "loadinstall";
    public static final String    OPERATION_CREATEDMSD      = "createdmsd";

    /**
     * "3" stands for applying for a card and topping it up in one order.
     */
    public static final String    PAY_TYPE_APPLY              = "1";
    public static final String    PAY_TYPE_TOPUP              = "2";
    public static final String    PAY_TYPE_APPLY_AND_TOPUP    = "3";

    /** TRANS_RECORD_TOPUP. */
    public static final String    TRANS_RECORD_TOPUP = "1";
    /** TRANS_RECORD_LOCAL_CONSUME. */
    public static final String    TRANS_RECORD_LOCAL_CONSUME = "2";
    /** TRANS_RECORD_REMOTE_CONSUME. */
    public static final String    TRANS_RECORD_REMOTE_CONSUME = "3";


    /** 订单状态--- --  "0": "订单失败"; "1": "支付失败"; "2": "充值成功";. */
    public static final String    ORDER_STATUS_PAYMENT_TERMINAL       = "0";
    public static final String    ORDER_STATUS_PAYMENT_FAILED         = "1";
    public static final String    ORDER_STATUS_PAYMENT_SUCCESS        = "2";
    /**
     * Not among the three states in the comment above; it marks a refund application that
     * succeeded.
     */
    public static final String    ORDER_STATUS_APPLY_REFUND_SUCCESS   = "3";


    /**
     * Base for every ordersystem URL below. These are compile-time constants, so other classes get
     * the joined strings compiled in and must be recompiled after a change. This value is separate
     * from BusConfig.SNB_DOMAIN, so changing one does not change the other.
     */
    public static final String    TARGET_DOMAIN         = "http://rtsm.elterix.com/";
    public static final String    SNB_GET_ORDER_URL     = TARGET_DOMAIN+"ordersystem/payment/out_trade_no" ;
    public static final String    SNB_GET_ORDER_STATUS_URL     = TARGET_DOMAIN+"ordersystem/payment/queryOrderStatus" ;
    public static final String    SNB_GET_EXCEPTION_ORDERS_URL     = TARGET_DOMAIN+"ordersystem/payment/queryExceptionOrder" ;
    public static final String    SNB_GET_RECHARGE_RECORD_URL     = TARGET_DOMAIN+"ordersystem/payment/queryRechargeRecord" ;
    public static final String    SNB_GET_CARDFEE_AND_PROMOTION_URL    = TARGET_DOMAIN+"ordersystem/card/cardFee" ;
    public static final String    SNB_GET_RECHARGEFEE_AND_PROMOTION_URL    = TARGET_DOMAIN+"ordersystem/card/rechargeFee" ;

    /** 申请退款. */
    public static final String    SNB_APPLY_REFUND_URL    = TARGET_DOMAIN+"ordersystem/refund/refund_apply_ws" ;


    /**
     * Upgrade service endpoints for several environments. TARGET_SNB_WS_UPGRADE holds the same
     * string as TEST_SNB_WS_UPGRADE.
     */
    public static final String    SNB_WS_UPGRADE = "https://ssgrtsm.elterix.com/platform/upgrade/upgradeService";

    public static final String    PRETEST_SNB_WS_UPGRADE   = "https://pretest.elterix.com/platform/upgrade/upgradeService";
    public static final String    TEST_SNB_WS_UPGRADE   = "https://tsmtest.elterix.com/plat_form/upgrade/upgradeService";


    public static final String    HTTP_PRETEST_SNB_WS_UPGRADE   = "http://pretest.elterix.com/platform/upgrade/upgradeService";
    public static final String    TARGET_SNB_WS_UPGRADE      = "https://tsmtest.elterix.com/plat_form/upgrade/upgradeService";


    public static final String    SNB_SP_ID    = "YOUR_SNB_SP_ID";
    /**
     * Flag for whether an apply fee is charged: "0" off, "1" on.
     */
    public static final String    SNB_BUS_APPLY_FEE_OFF    = "0";
    public static final String    SNB_BUS_APPLY_FEE_ON    = "1";

    /**
     * Shift operation codes numbered 0 to 4: out-complete is 0 and out-clear is 4, with the three
     * shift-in steps between them.
     */
    public static final int OPERATION_SHIFT_OUT_COMPLETE = 0;
    public static final int OPERATION_SHIFT_IN_LOCK = 1;
    public static final int OPERATION_SHIFT_IN_UNLOCK = 2;
    public static final int OPERATION_SHIFT_IN_COMPLETE = 3;
    public static final int OPERATION_SHIFT_OUT_CLEAR = 4;


    public static final String APPLY_CARD_CARD_NO = "0000000000000000";

    /**
     * Single-constant enum pairing a city code with a display name. Only value() exposes the
     * stored data.
     */
    public enum CityCode {
        WholeProvince("00", "岭南通");

        private final String mValue;
        private final String mName;

        private CityCode(String value, String name){
            this.mValue = value;
            this.mName = name;
        }

        public final String value(){
            return this.mValue;
        }


    }

    /** 获取IMEI信息.
     * @param ctx input.
     * @return IMEI info.
     */
    public static final String getImei(Context ctx){
        // Lookup order is the cached field, then the global setting named imei, then
        // TelephonyManager.getDeviceId. A value found through telephony is written back to that
        // setting so later lookups find it there. A null result is never written, so IMEI stays
        // null and the next call tries again.
        if(IMEI == null){
            ContentResolver cr = ctx.getContentResolver();
            IMEI = Settings.Global.getString(cr, "imei");
            if(IMEI == null){
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if(null != telephonyManager){
                    IMEI = telephonyManager.getDeviceId();
                    if(IMEI != null) Settings.Global.putString(cr, "imei", IMEI);
                }
            }
        }
        return IMEI;
    }

    public static String SN = null;

    /**
     * Reads Build.SERIAL once and caches it in SN. The cache is checked only for null, so a null
     * serial is read again on each call.
     */
    public static final String getSn(){

        if(SN == null){
            SN = Build.SERIAL;
        }

        return SN;
    }

    /** aid format as follows.
     * A00000063201010510009156000014A1
     */
    public static final boolean isBJTBusCard(String aid){
        // The null check runs first, so a null aid returns false without reaching
        // StringUtils2.isEqual. Either Beijing AID counts as a match.
        return aid != null && (StringUtils2.isEqual(aid, BJT_AID) || StringUtils2.isEqual(aid, BJT_OLD_AID));

    }


    public static final boolean isBJTBusOldCard(String aid) {
        // True only for BJT_OLD_AID; BJT_AID gives false here but true in isBJTBusCard.
        return aid == null ? false : StringUtils2.isEqual(aid, BJT_OLD_AID);
    }

    public static final boolean isLNTBusCard(String aid){
        // Same pattern as isBJTBusCard: a null aid gives false, and either LNT_AID or LNT_NEW_AID
        // matches.
        return aid != null && (StringUtils2.isEqual(aid, LNT_AID) || StringUtils2.isEqual(aid, LNT_NEW_AID));

    }


}
