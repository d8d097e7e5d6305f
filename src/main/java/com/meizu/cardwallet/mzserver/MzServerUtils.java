/*
 * Static helpers that connect the card wallet to its backend: they build signed form requests,
 * send them through RequestRemoteServer, and turn JSON replies and wallet input into Android
 * Bundles. Each backend request fills a parameter map, then passes it through initNonceParam,
 * which adds device fields, a millisecond nonce and a native signature over that nonce;
 * initReqHeadParam adds the CPLC header. Requests return an int status, which callers here treat
 * as success when it is 0, and write the reply body into the caller's one-element String array.
 * Issuer, card-product and opened-card answers are cached in SharedPreferenceUtil. Location data
 * used for risk information is kept in static fields shared by the whole process.
 */
package com.meizu.cardwallet.mzserver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.SnowballManager;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.cardwallet.data.mzserverdata.AppListResp;
import com.meizu.cardwallet.data.mzserverdata.CardProductInfoResp;
import com.meizu.cardwallet.data.mzserverdata.CheckOpenedCardResp;
import com.meizu.cardwallet.data.mzserverdata.EnrollResp;
import com.meizu.tsmagent.data.mzserverdata.IPResp;
import com.meizu.cardwallet.data.mzserverdata.IssuerInfoResp;
import com.meizu.cardwallet.data.mzserverdata.OpenedAppListResp;
import com.meizu.cardwallet.data.snbdata.GetExceptionOrdersResp;
import com.meizu.cardwallet.data.snbdata.GetRechargeRecordResp;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.cardwallet.utils.LogUtil2;
import com.meizu.cardwallet.utils.ReflectUtil;
import com.meizu.cardwallet.utils.SharedPreferenceUtil;
import com.elterix.net.RequestParams;
import com.elterix.net.parser.StringParser;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

public class MzServerUtils {

    private final static String TAG = "MzServerUtils";

    /**
     * One minute expressed in milliseconds: 60 * 1000 = 60000. It is compared against the
     * difference of two System.currentTimeMillis() readings.
     */
    private static final int SECONDS60 = 60 * 1000;

    /**
     * IP and the two coordinates form a process-wide cache filled by initLocationIP and read by
     * getRiskInfo. A zero coordinate is treated as "not yet known", so a real location exactly on
     * the equator or the prime meridian would trigger another fetch.
     */
    private static String IP = null;
    private static double LATITUDE = 0;
    private static double LONGITUDE = 0;
    /**
     * Timestamp in milliseconds shared by both location loaders. initLocationIP and
     * initLocationCity each overwrite it, so a call to one moves the reference time used by the
     * other.
     */
    private static long LAST_TIME = 0;
    /**
     * Country, province and city cache filled only by initLocationCity. A null in any of them
     * makes the next getLocation call contact the IP service again.
     */
    private static String COUNTRY = null;
    private static String PROVINCE = null;
    private static String CITY = null;

    /**
     * Derives an eight-digit uppercase hex card number from the CPLC string: characters 24 to 35
     * (twelve chars) are hashed with CRC32. The same CPLC always gives the same result, so the
     * value is stable for a device.
     */
    private static final String getMfUid() {
        // substring(24, 36) requires the CPLC to be at least 36 characters long; a shorter or null
        // value throws here and propagates to the request builder that asked for the card number.
        final String sourceCardNo = NativeMzServerUtils.getCplc().substring(24, 36);
        CRC32 crcUtil = new CRC32();
        crcUtil.update(sourceCardNo.getBytes());
        // %08X left-pads with zeros to eight uppercase hex digits, e.g. a CRC of 0x1A2B becomes
        // "00001A2B". The & with the int literal widens to a long -1 mask, and a CRC32 value
        // already fits in 32 bits.
        return String.format("%08X", crcUtil.getValue() & 0xFFFFFFFF);
    }

    /**
     * Reads the IMEI from the shared SnowballManager instance, passing null for both getInstance
     * arguments. getSn below works the same way for the serial number.
     */
    private static final String getImei() {
        return SnowballManager.getInstance(null, null).getImei();
    }

    private static final String getSn() {
        return SnowballManager.getInstance(null, null).getSn();
    }

    /**
     * Private constructor: every member is static, so the class is used without instances.
     */
    private MzServerUtils() {

    }

    /**
     * Builds the list of input fields the wallet should show for a card type. "DEBIT" and "CREDIT"
     * select a field table; any other value leaves the result null and records
     * ERR_CODE_UNKNOWN_CARD_TYPE with a description in errorCode. A null cardType makes the string
     * switch throw, so callers must pass a non-null type.
     */
    public static final Bundle[] convertTransElementsToBundleArray(String cardType, ErrorCode errorCode) {

        if (Constants.D) {
            Log.d(TAG, "convertTransElementsToBundleArray: cardType = " + cardType);
        }

        Bundle[] transElements = null;
        switch (cardType) {
            case "DEBIT":
                transElements = buildDebitTransElements();
                break;
            case "CREDIT":
                transElements = buildCreditTransElements();
                break;
            default:
                Log.w(TAG, "Unknow cardType: " + cardType);
                errorCode.setErrCode(ErrorCode.ERR_CODE_UNKNOWN_CARD_TYPE);
                errorCode.setErrDesc("Unknow cardType: " + cardType);
                break;
        }

        return transElements;
    }

    /**
     * One Bundle per entry of the debit field tables, always marked as must-show. idvFieldLengths
     * and idvFieldNames are read by the same index, so the two arrays must stay the same length
     * and order.
     */
    private static final Bundle[] buildDebitTransElements() {
        Bundle[] transElements = new Bundle[MzServerConstants.idvFieldLengths.length];

        for (int i = 0; i<transElements.length; i++) {
            transElements[i] = new Bundle();
            // The numeric element ID is taken from the lengths table, not from the index, so each
            // field's ID equals its configured length value.
            transElements[i].putInt("transElementID", MzServerConstants.idvFieldLengths[i]);
            transElements[i].putBoolean("transElementIsMustShow", true);
            transElements[i].putString("transElementLable", MzServerConstants.idvFieldNames[i]);
        }

        return transElements;
    }

    /**
     * Credit counterpart of buildDebitTransElements, pairing cardFieldLengths with cardFieldNames
     * by index in the same way.
     */
    private static final Bundle[] buildCreditTransElements() {
        Bundle[] transElements = new Bundle[MzServerConstants.cardFieldLengths.length];

        for (int i = 0; i<transElements.length; i++) {
            transElements[i] = new Bundle();
            transElements[i].putInt("transElementID", MzServerConstants.cardFieldLengths[i]);
            transElements[i].putBoolean("transElementIsMustShow", true);
            transElements[i].putString("transElementLable", MzServerConstants.cardFieldNames[i]);
        }

        return transElements;
    }

    /**
     * Flattens the wallet's "appTransElements" array into a label-to-value map, which
     * buildPreEntryptData then reads by field name. If the array is missing, it returns null and
     * sets ERR_CODE_TRANS_ELEMENTS_NULL. An empty array gives an empty map.
     */
    public static final HashMap<String, String> convertTransElementsBundleToHashMap(Bundle data, ErrorCode errorCode) {
        HashMap<String, String> iData = null;
        Parcelable[] transElements = data.getParcelableArray("appTransElements");
        if (transElements!=null) {
            iData = new HashMap<String, String>();
            int count = transElements.length;
            for(int i=0; i<count; i++) {
                // Every element is cast to Bundle; an element of any other Parcelable type would
                // throw ClassCastException out of this method.
                Bundle transElement = (Bundle)transElements[i];
                String k = transElement.getString("transElementLable");
                String v = transElement.getString("transElementValue");
                // If two elements carry the same label, the later one overwrites the earlier. A
                // null label or value is stored as is, because HashMap accepts null keys and
                // values.
                iData.put(k, v);
                if (Constants.V) {
                    Log.d(TAG, k+": "+v);
                }
            }
        } else {
            iData = null;
            Log.w(TAG, "transElements = null");
            errorCode.setErrCode(ErrorCode.ERR_CODE_TRANS_ELEMENTS_NULL);
            errorCode.setErrDesc("Get transaction elements is null from wallet.");
        }
        return iData;
    }

    /**
     * Joins the collected field values, in field-table order, into one '|'-separated string for
     * encryption. The last table entry is always skipped. The first missing value stops the join
     * and returns null with an error code derived from the field index. An unknown card type
     * returns null with ERR_CODE_UNKNOWN_CARD_TYPE.
     */
    public static final String buildPreEntryptData(String cardType, HashMap<String, String> iData, ErrorCode errorCode) {
        StringBuilder sb = new StringBuilder();
        String k;
        String v;
        String[] resFieldNames = null;
        switch (cardType) {
            case "DEBIT":
                resFieldNames = MzServerConstants.idvFieldNames;
                // The bound length-1 leaves out the final field. For a table of four names with
                // values A, B, C and D, only A, B and C are joined.
                for (int i=0; i<MzServerConstants.idvFieldLengths.length-1; i++) {
                    k = resFieldNames[i];
                    v = iData.get(k);
                    if (v==null) {
                        Log.w(TAG, "buildPreEntryptData: "+resFieldNames[i]+" is null");
                        // The error code counts down from -2200020 by field index, e.g. a missing
                        // field at index 2 gives -2200022. If the credit table's name at that
                        // index is "msisdn", the offset is fixed at 3, giving -2200023.
                        int errCode = -2200020;
                        errCode -= "msisdn".equals(MzServerConstants.cardFieldNames[i]) ? 3 : i;
                        errorCode.setErrCode(errCode);
                        errorCode.setErrDesc("Get transaction elements "+MzServerConstants.cardFieldNames[i]+" is null from wallet.");
                        return null;
                    }
                    sb.append(v).append('|');
                }
                break;
            case "CREDIT":
                resFieldNames = MzServerConstants.cardFieldNames;
                for (int i=0; i<MzServerConstants.cardFieldLengths.length-1; i++) {
                    k = resFieldNames[i];
                    v = iData.get(k);
                    if (v==null) {
                        Log.w(TAG, "buildPreEntryptData: "+resFieldNames[i]+" is null");
                        // Credit fields always use the plain index offset: index 0 gives -2200020
                        // and index 4 gives -2200024.
                        errorCode.setErrCode(-2200020-i);
                        errorCode.setErrDesc("Get transaction elements "+MzServerConstants.cardFieldNames[i]+" is null from wallet.");
                        return null;
                    }
                    sb.append(v).append('|');
                }
                break;
            default:
                Log.w(TAG, "Unknow cardType: " + cardType);
                errorCode.setErrCode(ErrorCode.ERR_CODE_UNKNOWN_CARD_TYPE);
                errorCode.setErrDesc("Unknow cardType: " + cardType);
                return null;
        }
        // Drops the separator appended after the last value, so A, B and C become "A|B|C" rather
        // than "A|B|C|".
        return sb.substring(0, sb.length()-1);
    }

    /**
     * Looks up the issuer details for issuerId (cache first, then network, through
     * getIssuersInfo), parses them into IssuerInfoResp and passes them to the private overload. It
     * returns null before any request when context, issuerId or the product info is missing.
     */
    public static Bundle convertApplyCardInfoToBundle(Context context, String userId,
                                                      String issuerId, CardProductInfoResp cardProductInfoResp, EnrollResp enrollResp) {

        if (context==null || issuerId==null || cardProductInfoResp==null) {
            Log.w(TAG, "2-issuerInfoResp and cardProductInfoResp are null");
            return null;
        }

        // One-element array used as an out-parameter: getIssuersInfo writes the JSON reply, or the
        // cached copy, into slot 0.
        String[] issuerData = new String[1];
        int ret = getIssuersInfo(
                context,
                "https://nfc-wallet.example/bank/getIssuersInfo.do",
                userId,
                issuerId,
                issuerData);
        // If no issuer info was obtained, slot 0 stays null; the parsed object is handed on and
        // the private overload's null check decides the outcome.
        IssuerInfoResp issuerInfoResp = JsonUtil.fromJson(issuerData[0], IssuerInfoResp.class);
        return convertApplyCardInfoToBundle(context, userId, issuerInfoResp, cardProductInfoResp, enrollResp);
    }

    /**
     * Merges issuer, card-product and enrollment data into the Bundle that describes a newly
     * applied card. Service contact fields are taken from the debit or credit set of the issuer
     * according to the product's card type.
     */
    private static Bundle convertApplyCardInfoToBundle(Context context, String userId,
                                                       IssuerInfoResp issuerInfoResp, CardProductInfoResp cardProductInfoResp, EnrollResp enrollResp) {

        if (context==null || issuerInfoResp==null || cardProductInfoResp==null) {
            Log.w(TAG, "3-issuerInfoResp and cardProductInfoResp are null");
            return null;
        }

        Bundle data = null;
        try {

            IssuerInfoResp.Value issuerInfoValue = issuerInfoResp.getValue();
            CardProductInfoResp.Value cardProductInfoValue = cardProductInfoResp.getValue();

            // enrollResp and its nested value are read without a separate null check. Any
            // exception in this block is caught below, and the result becomes null rather than a
            // partly filled Bundle.
            EnrollResp.CardMetadata cardMetadata = enrollResp.getValue().getCardMetadata();
            EnrollResp.VirtualCardMetadata virtualCardMetadata = enrollResp.getValue().getVirtualCardMetadata();

            data = new Bundle();
            data.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);

            data.putString("flymeID", userId);
            // Only the exact string "DEBIT" selects the debit contacts. Any other type, including
            // null, falls back to the credit phone, email, terms link and website.
            final boolean isDebitCard = "DEBIT".equals(cardProductInfoResp.getValue().getCardType());
            data.putString("servicePhoneNo", (isDebitCard) ? issuerInfoValue.getDebitCallCenterNumber() : issuerInfoValue.getCreditCallCenterNumber());
            data.putString("serviceEmail", (isDebitCard) ? issuerInfoValue.getDebitEmail() : issuerInfoValue.getCreditEmail());
            data.putString("serviceTcUrl", (isDebitCard) ? issuerInfoValue.getDebitTcUrl() : issuerInfoValue.getCreditTcUrl());
            data.putString("serviceWebSite", (isDebitCard) ? issuerInfoValue.getDebitWebsite() : issuerInfoValue.getCreditWebsite());

            //Issuer info
            data.putString("issuerDescription", issuerInfoValue.getDescription());
            data.putString("issuerId", issuerInfoValue.getIssuerId());
            data.putString("issuerLogo", issuerInfoValue.getLogo());
            data.putString("issuerName", issuerInfoValue.getName());
            data.putString("tcOption", issuerInfoValue.getTcOption());

            //Applet info
            data.putString("appletIcon", cardProductInfoValue.getCardIcon());
            data.putString("appletMzIcon", cardProductInfoValue.getCardMzIcon());
            data.putString("appletMzDefaultIcon", cardProductInfoValue.getCardMzDefaultIcon());
            data.putString("cardProductId", cardProductInfoValue.getCardProductId());
            data.putString("appletName", cardProductInfoValue.getCardName());
            data.putString("bankCardType", cardProductInfoValue.getCardType());

            //Applet data
            data.putString("cardAliasPan", cardMetadata.getCardReferenceId());
            data.putString("cardExpDate", cardMetadata.getExpDate());
            data.putString("cardLastDigits", cardMetadata.getLastDigits());
            data.putString("virtualCardAliasPan", virtualCardMetadata.getVirtualCardRefId());
            data.putString("virtualCardNumber", virtualCardMetadata.getVirtualCardNum());
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting data here ensures callers never receive a half-built Bundle after a failed
            // getter.
            data = null;
        }
        return data;
    }

    /**
     * Builds an issuer-only Bundle (service contacts and issuer fields) for a card type chosen by
     * the caller. The issuer JSON comes through the same cache-first getIssuersInfo path as
     * convertApplyCardInfoToBundle.
     */
    public static Bundle convertIssuersInfoToBundle(Context context, String userId, String cardType, String issuerId) {

        if (context == null || issuerId == null) {
            Log.w(TAG, "convertIssuersInfoToBundle: issuerId is null");
            return null;
        }
        Bundle data = null;
        try {
            String[] iData = new String[1];
            int ret = getIssuersInfo(
                    context,
                    "https://nfc-wallet.example/bank/getIssuersInfo.do",
                    userId,
                    issuerId,
                    iData);
            IssuerInfoResp resp = JsonUtil.fromJson(iData[0], IssuerInfoResp.class);
            IssuerInfoResp.Value value = resp.getValue();

            data = new Bundle();
            data.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);

            // The debit/credit choice comes from the cardType argument, not from the server data,
            // so the caller decides which contact set is exposed.
            final boolean isDebitCard = "DEBIT".equals(cardType);
            data.putString("servicePhoneNo", (isDebitCard) ? value.getDebitCallCenterNumber() : value.getCreditCallCenterNumber());
            data.putString("serviceEmail", (isDebitCard) ? value.getDebitEmail() : value.getCreditEmail());
            data.putString("serviceTcUrl", (isDebitCard) ? value.getDebitTcUrl() : value.getCreditTcUrl());
            data.putString("serviceWebSite", (isDebitCard) ? value.getDebitWebsite() : value.getCreditWebsite());

            data.putString("issuerDescription", value.getDescription());
            data.putString("issuerId", value.getIssuerId());
            data.putString("issuerLogo", value.getLogo());
            data.putString("issuerName", value.getName());
            data.putString("tcOption", value.getTcOption());
        } catch (Exception e) {
            // data is not reset in this catch, so a failure after the Bundle is created returns it
            // with only the keys written before the exception; a failure before that returns null.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Converts the opened-card list reply into one Bundle per card, using the same keys as
     * convertApplyCardInfoToBundle plus status, instance ID and pan alias. A null reply returns
     * null, and so does a code other than 200 or a missing value or list. An empty list gives an
     * empty array.
     */
    public static Bundle[] convertOpenedAppListToBundleArray(OpenedAppListResp openedAppListResp) {

        if (openedAppListResp == null) {
            Log.w(TAG, "openedAppListResp is null");
            return null;
        }

        Bundle[] appList = null;

        int statusCode = openedAppListResp.getCode();

        // Only an HTTP-style code of 200 is accepted; for any other code the method returns null
        // rather than an empty array.
        if (openedAppListResp != null && 200 == statusCode) {

            OpenedAppListResp.Value value = openedAppListResp.getValue();

            if (value != null) {

                OpenedAppListResp.OpenedApp[] cardList = value.getCardList();

                if (cardList != null) {

                    // The array is sized from the server list and filled in the same order, so
                    // position i of the result matches card i of the reply.
                    appList = new Bundle[cardList.length];

                    int position = 0;

                    for (OpenedAppListResp.OpenedApp openedApp : cardList) {

                        Bundle applet = new Bundle();
                        appList[position++] = applet;

                        applet.putInt("appletSpTsmOwner", Constants.UPAY_SPTSM_OWNER_ID);
                        applet.putString("appletApplyTime", openedApp.getApplyTime());

                        // The contact fields are chosen per card, so a list mixing debit and
                        // credit cards gets the matching phone, email and links for each entry.
                        final boolean isDebitCard = "DEBIT".equals(openedApp.getCardType());
                        applet.putString("servicePhoneNo", (isDebitCard) ? openedApp.getDebitCallCenterNumber() : openedApp.getCreditCallCenterNumber());
                        applet.putString("serviceEmail", (isDebitCard) ? openedApp.getDebitEmail() : openedApp.getCreditEmail());
                        applet.putString("serviceTcUrl", (isDebitCard) ? openedApp.getDebitTcUrl() : openedApp.getCreditTcUrl());
                        applet.putString("serviceWebSite", (isDebitCard) ? openedApp.getDebitWebsite() : openedApp.getCreditWebsite());

                        //Issuer info
                        applet.putString("issuerDescription", openedApp.getIssuersDescription());
                        applet.putString("issuerId", openedApp.getIssuerId());
                        applet.putString("issuerLogo", openedApp.getIssuersLogo());
                        applet.putString("issuerName", openedApp.getIssuersName());
                        applet.putString("tcOption", openedApp.getTcOption());

                        //Applet info
                        applet.putString("appletIcon", openedApp.getCardIcon());
                        applet.putString("appletMzIcon", openedApp.getCardMzIcon());
                        applet.putString("appletMzDefaultIcon", openedApp.getCardMzDefaultIcon());
                        applet.putString("cardProductId", openedApp.getCardProductId());
                        applet.putString("appletName", openedApp.getCardName());
                        applet.putString("bankCardType", openedApp.getCardType());

                        //Applet data
                        applet.putString("cardAliasPan", openedApp.getCardReferenceId());
                        applet.putString("cardExpDate", openedApp.getExpDate());
                        applet.putString("cardLastDigits", openedApp.getLastDigits());
                        applet.putString("virtualCardAliasPan", openedApp.getVirtualCardRefId());
                        applet.putString("virtualCardNumber", openedApp.getVirtualCardNum());
                        applet.putString("cardStatus", openedApp.getCardStatus());
                        applet.putString("appletID", openedApp.getInstanceId());
                        applet.putString("panAlias", openedApp.getPanAlias());
                    }
                }
            }
        }
        return appList;
    }


    /**
     * Convenience form that tags every applet with SP/TSM owner 1.
     */
    public static Bundle[] convertAppListToBundleArray(String cardList) {
        return convertAppListToBundleArray(cardList, 1);
    }

    /**
     * Parses the app-list JSON and turns each card into a Bundle tagged with spTsmOwner. A null
     * input returns null. A parse failure, a code other than 200, or a missing value or list
     * returns an empty array, so callers can tell "no input" from "nothing usable".
     */
    public static Bundle[] convertAppListToBundleArray(String cardList, int spTsmOwner) {

        Bundle[] appList = null;

        if (cardList == null) {
            Log.w(TAG, "cardList is null");
            return appList;
        }

        // From here on the result is never null: later failures leave this empty array in place.
        appList = new Bundle[]{};
        AppListResp appListResp = null;

        try {
            appListResp = JsonUtil.fromJson(cardList, AppListResp.class);
        } catch (Exception e) {
            Log.w(TAG, "convertAppListToBundleArray: fromJson failed");
            e.printStackTrace();
            return appList;
        }

        if (appListResp != null && 200 == appListResp.getCode()) {

            AppListResp.Value value = appListResp.getValue();

            if (value != null) {

                AppListResp.App[] cardListObject = value.getCardList();

                if (cardListObject != null) {

                    appList = new Bundle[cardListObject.length];

                    int position = 0;

                    for (AppListResp.App app : cardListObject) {

                        Bundle applet = new Bundle();
                        appList[position++] = applet;

                        applet.putInt("appletSpTsmOwner", spTsmOwner);
                        applet.putString("appletName", app.getCardName());
                        applet.putString("appletID", app.getInstanceId());
                        applet.putString("appletDescription", app.getCardDesc());
                        applet.putString("appletIcon", app.getCardIcon());
                        applet.putString("appletLogo", app.getCardLogo());

                        applet.putString("cardServicePhone", app.getServicePhone());
                        applet.putString("appletType", app.getType());
                        applet.putString("applyCardFee", app.getCardApplyFee());
                        // The original-fee field is always written as an empty string; no value
                        // from the reply feeds it.
                        applet.putString("applyCardFeeOrigin", "");

                        applet.putString("cardPromotionFlag", app.getActivityFlag());
                        applet.putString("protocalTitle", app.getProtocol_title());
                        applet.putString("protocolUrl", app.getProtocol_url());
                        applet.putString("userRule", app.getUser_rule());
                        applet.putString("userRuleDesc", app.getUser_rule_desc());
                        applet.putString("shiftProtocolTitle", app.getTransfer_protocol_title());
                        applet.putString("shiftProtocolUrl", app.getTransfer_protocol_url());

                        try {
                            // The payment channel list is wrapped in an inner-class instance bound
                            // to appListResp and serialized back to JSON. If serialization fails,
                            // only this key is left out and the applet Bundle is still returned.
                            AppListResp.PaymentChannelList paymentChannelList = appListResp.new PaymentChannelList();
                            paymentChannelList.setPaymentChannelList(app.getPaymentChannelList());
                            applet.putString("paymentChannelList", JsonUtil.toJson(paymentChannelList, true));
                        } catch (Exception e) {
                            Log.w(TAG, "convertAppListToBundleArray： paymentChannelList toJson failed");
                        }
                        try {
                            // Top-up amounts are handled the same way as payment channels:
                            // wrapped, serialized to JSON, and skipped on failure without
                            // affecting the other keys.
                            AppListResp.TopupAmountList topupAmountList = appListResp.new TopupAmountList();
                            topupAmountList.setTopupAmountList(app.getTopupAmountList());
                            applet.putString("topupAmountList", JsonUtil.toJson(topupAmountList, true));
                        } catch (Exception e) {
                            Log.w(TAG, "convertAppListToBundleArray： topupAmountList toJson failed");
                        }
                    }
                }
            }
        }

        return appList;
    }

    /**
     * Converts a recharge-record JSON reply into one Bundle per order with number, type, status,
     * amount and time. A null input returns null, and a parse failure returns an empty array. If
     * the order list is absent, the empty array is also returned.
     */
    public static Bundle[] convertOrderListToBundleArray(String orderlist) {

        Bundle[] orderArray = null;

        if (orderlist == null) {
            Log.w(TAG, "records is null");
            return orderArray;
        }

        // From this point an empty array is the fallback result instead of null.
        orderArray = new Bundle[]{};
        GetRechargeRecordResp response = null;

        try {
            response = JsonUtil.fromJson(orderlist, GetRechargeRecordResp.class);
        } catch (Exception e) {
            Log.w(TAG, "convertOrderListToBundleArray: fromJson failed");
            e.printStackTrace();
            return orderArray;
        }

        // fromJson's result is used directly, so the reply must parse into a non-null object for
        // this line to succeed.
        List<GetRechargeRecordResp.Order> orders = response.getOrders();

        if (orders != null) {

            orderArray = new Bundle[orders.size()];

            int position = 0;

            for (int i =0; i<orders.size(); i++) {
                GetRechargeRecordResp.Order order = orders.get(i);
                Bundle orderBundle = new Bundle();
                orderArray[position++] = orderBundle;

                orderBundle.putString("orderNo", order.getBiz_serial_no());
                orderBundle.putString("orderType", order.getOrder_type());
                orderBundle.putString("orderStatus", order.getOrder_status());
                orderBundle.putString("orderMoney", order.getOrder_amount());
                orderBundle.putString("orderTime", order.getOrder_time());
            }
        }

        return orderArray;
    }

    /**
     * Same conversion as convertOrderListToBundleArray, applied to the exception-order reply, with
     * an extra status-description key per order.
     */
    public static Bundle[] convertExceptionOrderListToBundleArray(String orderList) {

        Bundle[] orderArray = null;

        if (orderList == null) {
            Log.w(TAG, "cardList is null");
            return orderArray;
        }

        orderArray = new Bundle[]{};
        GetExceptionOrdersResp response = null;

        try {
            response = JsonUtil.fromJson(orderList, GetExceptionOrdersResp.class);
        } catch (Exception e) {
            Log.w(TAG, "convertExceptionOrderListToBundleArray: fromJson failed");
            e.printStackTrace();
            return orderArray;
        }

        List<GetExceptionOrdersResp.Order> orders = response.getOrders();

        if (orders != null) {

            orderArray = new Bundle[orders.size()];

            int position = 0;

            for (int i =0; i<orders.size(); i++) {
                GetExceptionOrdersResp.Order order = orders.get(i);
                Bundle orderBundle = new Bundle();
                orderArray[position++] = orderBundle;

                orderBundle.putString("orderNo", order.getBiz_serial_no());
                orderBundle.putString("orderType", order.getOrder_type());
                orderBundle.putString("orderStatus", order.getOrder_status());
                orderBundle.putString("orderStatusDesc", order.getOrder_status_desc());
                orderBundle.putString("orderMoney", order.getOrder_amount());
                orderBundle.putString("orderTime", order.getOrder_time());
            }
        }

        return orderArray;
    }

    /**
     * Parses the bytes as an X.509 certificate, takes its DER encoding and returns the SHA-1
     * digest as 40 lowercase hex characters (20 bytes, two chars each). Any failure returns the
     * four-letter string "null", not a null reference.
     */
    private static final String parseSignToSHA1(byte[] _sign) {
        String result = "null";
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(_sign);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(in);
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            byte[] ss = c.getEncoded();
            if (ss != null) {
                sha.update(ss);
                byte[] digest = sha.digest();

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    // Long.toString(..., 16) drops leading zeros, so values below 0x10 get a "0"
                    // prefix first: byte 0x0A becomes "0a", and 0xFF stays "ff".
                    if((digest[i] & 0xFF) < 0x10)sb.append("0");
                    sb.append(Long.toString((digest[i] & 0xFF), 16));
                }

                result = sb.toString().toLowerCase();
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = "null";
        }

        return result;
    }

    /**
     * Adds the common signing fields to the given map in place and returns the same map. Every
     * caller in this class passes needUid true, so the CPLC is always included. Callers must fill
     * their own fields first; the signature is computed here from the nonce alone.
     */
    private static final HashMap<String, String> initNonceParam(HashMap<String, String> _param, boolean needUid) {

        if (needUid) {
            _param.put("cplc", NativeMzServerUtils.getCplc());
        }

        _param.put("model", NativeMzServerUtils.getModel());
        _param.put("SHA1", NativeMzServerUtils.getSHA1());
        _param.put("pkg", NativeMzServerUtils.getPkg());
        // The nonce is the current time in milliseconds as decimal text, e.g. 1700000000000
        // becomes "1700000000000". Two calls in the same millisecond produce the same nonce.
        String nonce = new StringBuilder("").append(System.currentTimeMillis()).toString();
        _param.put("nonce", nonce);
        // The signature is derived from the same nonce string stored above, so both must come from
        // this single call. Recomputing either one separately would break the pair the server
        // checks.
        String signData = NativeMzServerUtils.doGetSignData(nonce);
        _param.put("sign", signData);
        if (Constants.D) {
            Log.d(TAG, "sign data: "+signData);
        }
        return _param;
    }

    /**
     * Builds the request headers: a single x_client_cplc entry holding the device CPLC, created
     * through an anonymous HashMap subclass with an instance initializer.
     */
    private static HashMap<String, String> initReqHeadParam() {
        return new HashMap<String, String>() {{
            put("x_client_cplc", NativeMzServerUtils.getCplc());
        }};
    }

    /**
     * Fetches the list of cards that can be applied for. Unlike the other request methods, a null
     * url falls back to a fixed endpoint. The reply body lands in response[0], and the status
     * comes from RequestRemoteServer.
     */
    public static final int getAppList(String url, String accessToken, String sp_id,
                                       String[] response) {

        if (url == null) {
            url = "https://nfc-wallet.example/bank/getAppList.do";
        }

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getAppListReqParam(accessToken, sp_id))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getAppList requestParam = " + requestParams.toString());
        }

        // The first argument is only a label identifying the call; the method returns the status
        // and writes the reply into response[0].
        return RequestRemoteServer.requestRemoteServer("getAppList", requestParams, response);
    }

    /**
     * A missing access token is sent as the literal text "null", not left out, a rule every
     * builder in this class follows. The version field reports the wallet package's version name.
     */
    private static final HashMap<String, String> getAppListReqParam(
            String accessToken, String sp_id) {

        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("sp_id", sp_id);
        param.put("version", NativeMzServerUtils.getVersionName("com.meizu.mznfcpay"));

        return initNonceParam(param, true);
    }

    /**
     * Sends an already ciphered PAN for a BIN check; the PAN is passed through without further
     * processing here.
     */
    public static final int checkBin(String url, String accessToken, String cipheredPan,
                                     String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getCheckBinReqParam(accessToken, cipheredPan))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "checkBin requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("checkBin", requestParams, response);
    }

    private static final HashMap<String, String> getCheckBinReqParam(
            String accessToken, String cipheredPan) {

        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("cipheredPan", cipheredPan);

        return initNonceParam(param, true);
    }

    /**
     * Enrolls a card. The ciphered card data, PIN and CVN2 travel together as one JSON field,
     * alongside device identifiers, risk information and an accepted terms status.
     */
    public static final int cardEnrollRequest(Context context, String url, String accessToken,
                                              String cardInfo, String pin, String cvn2,
                                              String panAlias, String deviceNumber, String[]  response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getcardEnrollRequestParam(context, accessToken, cardInfo, pin, cvn2,
                        panAlias, deviceNumber))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "cardEnrollRequest requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("cardEnrollRequest", requestParams, response);
    }

    /**
     * Builds the enrollment fields. getRiskInfo runs here, so building the parameters can trigger
     * network calls to the IP service and SIM lookups through reflection before the enrollment
     * request is sent.
     */
    private static final HashMap<String, String> getcardEnrollRequestParam(
            Context context, String accessToken, String cardInfo, String pin, String cvn2,
            String panAlias, String deviceNumber) {

        HashMap<String, String> param = new HashMap<String, String>(6);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("sn", getSn());
        param.put("imei", getImei());
        param.put("panAlias", panAlias);
        String cardInfoJson = null;
        try {
            JSONObject cardInfojson = new JSONObject();
            // putOpt ignores null values, so a null cardInfo is left out of the JSON. pin and cvn2
            // are replaced by empty strings, so those keys are always present.
            cardInfojson.putOpt("cardInfo", cardInfo);
            cardInfojson.putOpt("pin", (pin == null) ? "" : pin);
            cardInfojson.putOpt("cvn2", (cvn2 == null) ? "" : cvn2);
            cardInfoJson = cardInfojson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The hand-built fallback is used only if JSON building threw. It inserts cardInfo and pin
        // unquoted and contains no cvn2 key.
        param.put("cipheredCardInfo",
                (cardInfoJson == null) ? "{\"cardInfo\":"+cardInfo+", \"pin\":"+((pin == null) ? "\"\"" : pin)+"}" : cardInfoJson);
        param.put("riskInfo", getRiskInfo(context, deviceNumber));
        // Terms acceptance is always reported as ACCEPTED, sent by enum constant name.
        param.put("tncStatus", MzServerConstants.TncStatus.ACCEPTED.name());

        return initNonceParam(param, true);
    }


    /**
     * Builds the risk-information JSON: fixed device type, model, channel and capture method, plus
     * the cached location and IP and the phone number(s). Any exception returns the initial "{}"
     * because riskInfo is assigned only after the whole object is built.
     */
    private static String getRiskInfo(Context context, String deviceNumber) {
        String riskInfo = "{}";

        try {
            JSONObject riskInfoJson = new JSONObject();
            riskInfoJson.putOpt("deviceType", "1");
            riskInfoJson.putOpt("deviceName", NativeMzServerUtils.getModel());
            riskInfoJson.putOpt("applyChannel", "01");
            riskInfoJson.putOpt("captureMethod", "manual");

            // Refreshes the static IP and coordinates first, so the values read below are the
            // latest cached ones; if that lookup fails they keep earlier values or their defaults.
            initLocationIP();
            // Positive values get an explicit "+", negatives keep their own "-", and zero has no
            // sign. For example, 22.543 and -114.057 become "+22.54/-114.06". String.format uses
            // the default locale, so the decimal separator follows it.
            String extensiveLocation = String.format("%s%.2f/%s%.2f",
                    LATITUDE>0?"+":"",
                    LATITUDE,
                    LONGITUDE>0?"+":"",
                    LONGITUDE
            );

            LogUtil2.logDebug(TAG, String.format("extensiveDeviceLocation = %s", extensiveLocation));

            riskInfoJson.putOpt("extensiveDeviceLocation", extensiveLocation);
            riskInfoJson.putOpt("sourceIP", IP);
            String simNo = getSimNo(context);
            // When no SIM number can be read, the caller's deviceNumber is sent and one SIM is
            // reported. Otherwise a comma in the number (two numbers joined by getSimNo) reports
            // two SIMs.
            if (TextUtils.isEmpty(simNo)) {
                riskInfoJson.putOpt("fullDeviceNumber", deviceNumber);
                riskInfoJson.putOpt("deviceSIMNumber", "1");
            } else {
                riskInfoJson.putOpt("fullDeviceNumber", simNo);
                riskInfoJson.putOpt("deviceSIMNumber", simNo.contains(",")?"2":"1");
            }

            riskInfo = riskInfoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return riskInfo;
    }


    /**
     * Fills IP, LATITUDE and LONGITUDE from the IP service with a GET request. A fetch happens
     * when IP is null or either coordinate is zero. All three fields are updated together only
     * when the reply parses and contains an IP, and any error leaves them unchanged.
     */
    private static void initLocationIP() {

        long now = System.currentTimeMillis();
        LAST_TIME = System.currentTimeMillis();

        // LAST_TIME was just set to the current time above, and it is set again to now before the
        // request, so both location loaders record the time of this call.
        if (IP==null || LATITUDE==0 || LONGITUDE==0 || (now-LAST_TIME)>=SECONDS60) {

            LAST_TIME = now;

            final String URL_GET_LOCATION_IP = "https://ip-service.example/c/network/ip?nonce=1&sign=YOUR_SIGN";

            RequestParams requestParams = new RequestParams.Builder()
                    .setUrl(URL_GET_LOCATION_IP)
                    .setParser(new StringParser())
                    .build();

            if (Constants.D) {
                Log.d(TAG, "initLocationIP requestParam = " + requestParams.toString());
            }

            try {
                String[] response = new String[1];
                int statusCode = RequestRemoteServer.requestRemoteServerGet("initLocationIP", requestParams, response);

                // A status of 0 with a non-null body counts as success. Anything else skips the
                // update silently.
                if (statusCode == 0 && response[0] != null) {

                    IPResp resp = JsonUtil.fromJson(response[0], IPResp.class);

                    String ip = resp.getValue().getIp();
                    if (ip != null) {
                        if (Constants.D) {
                            Log.d(TAG, "initLocationIP: ip = " + ip);
                        }

                        IP = ip;
                        // parseDouble throws on a missing or malformed coordinate. In that case IP
                        // has already been replaced but the coordinates keep their old values, and
                        // the exception is caught below.
                        LATITUDE = Double.parseDouble(resp.getValue().getLatitude());
                        LONGITUDE = Double.parseDouble(resp.getValue().getLongitude());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same lookup as initLocationIP, but it stores country, province and city instead of IP and
     * coordinates. A null IP in the reply leaves all three unchanged.
     */
    private static void initLocationCity() {

        long now = System.currentTimeMillis();
        LAST_TIME = System.currentTimeMillis();

        if (COUNTRY==null || PROVINCE==null || CITY==null || (now-LAST_TIME)>=SECONDS60) {

            LAST_TIME = now;

            final String URL_GET_LOCATION_IP = "https://ip-service.example/c/network/ip?nonce=1&sign=YOUR_SIGN";

            RequestParams requestParams = new RequestParams.Builder()
                    .setUrl(URL_GET_LOCATION_IP)
                    .setParser(new StringParser())
                    .build();

            if (Constants.D) {
                Log.d(TAG, "initLocation requestParam = " + requestParams.toString());
            }

            try {
                String[] response = new String[1];
                int statusCode = RequestRemoteServer.requestRemoteServerGet("initLocationIP", requestParams, response);

                if (statusCode == 0 && response[0] != null) {

                    IPResp resp = JsonUtil.fromJson(response[0], IPResp.class);

                    String ip = resp.getValue().getIp();
                    if (ip != null) {
                        if (Constants.D) {
                            Log.d(TAG, "initLocation: ip = " + ip);
                        }
                        COUNTRY = resp.getValue().getCountry();
                        PROVINCE = resp.getValue().getProvince();
                        CITY = resp.getValue().getCity();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns country, province and city joined with no separator. A field still null after the
     * lookup appears as the text "null", because Java string concatenation renders null that way.
     */
    public static String getLocation() {
        initLocationCity();

        return COUNTRY+PROVINCE+CITY;
    }

    /**
     * Reads the device's phone number or numbers through hidden telephony APIs called by
     * reflection. Single-SIM devices use getLine1Number directly. On dual-SIM devices, each slot
     * whose state is LOADED is queried, and two numbers are joined with a comma. Returns null when
     * nothing is found or any call throws.
     */
    public static String getSimNo(Context context) {
        String simNo = null;
        try {
            Class[] clazz = new Class[1];
            clazz[0] = Context.class;

            // TelephonyManager.from(Context) is invoked reflectively, and its result is later cast
            // back to TelephonyManager for the public getLine1Number calls.
            Object mTelephonyManager = ReflectUtil.invokeStaticMethod(TelephonyManager.class.getName(), "from", clazz, new Object[]{context});

            boolean isMultiSimEnabled = (boolean) ReflectUtil.invokeMethod(mTelephonyManager, "isMultiSimEnabled");
            // A device that reports multi-SIM disabled is treated as single-SIM and returns the
            // plain line number without reading SIM states.
            if (!isMultiSimEnabled) {
                LogUtil2.logDebug(TAG, "getSimNo: isMultiSimEnabled true");
                return ((TelephonyManager) mTelephonyManager).getLine1Number();
            }

            // The system property gsm.sim.state is expected to list one state per slot, separated
            // by commas, e.g. "LOADED,ABSENT". A null property falls back to the single-number
            // call.
            String prop = (String) ReflectUtil.invokeStaticMethod("android.os.SystemProperties", "get", new Class[]{String.class}, new Object[]{"gsm.sim.state"});
            LogUtil2.logDebug(TAG, String.format("getSimNo: prop sim status: %s", prop));
            if (prop == null) {
                LogUtil2.logDebug(TAG, "getSimNo: gsm.sim.state failed");
                return ((TelephonyManager) mTelephonyManager).getLine1Number();
            }
            String[] subStatus = prop.split(",");
            // Only a two-slot state list is handled; one entry or three entries return null
            // without querying any slot.
            if (subStatus.length != 2) {
                return simNo;
            }

            String simNo0 = "";
            if ("LOADED".equals(subStatus[0].trim())) {
                // getSubId(slot) returns an int array, and only its first subscription ID is used
                // for the lookup.
                int[] subId = (int[]) ReflectUtil.invokeStaticMethod("android.telephony.SubscriptionManager", "getSubId", new Class[]{int.class}, new Object[]{0});

                // On API level 23 (M) and below the per-subscription number method is
                // getLine1NumberForSubscriber. Later levels use the getLine1Number(int) overload,
                // both reached by reflection.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    simNo0 = (String) ReflectUtil.invokeMethod(mTelephonyManager, "getLine1NumberForSubscriber", new Class[]{int.class}, subId[0]);
                } else {
                    simNo0 = (String) ReflectUtil.invokeMethod(mTelephonyManager, "getLine1Number", new Class[]{int.class}, subId[0]);
                }

                LogUtil2.logDebug(TAG, String.format("getSimNo: slot0: subId = %d, simNo = %s", subId[0], simNo0+""));
            }

            String simNo1 = "";
            if ("LOADED".equals(subStatus[1].trim())) {
                int[] subId = (int[]) ReflectUtil.invokeStaticMethod("android.telephony.SubscriptionManager", "getSubId", new Class[]{int.class}, new Object[]{1});

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    simNo1 = (String) ReflectUtil.invokeMethod(mTelephonyManager, "getLine1NumberForSubscriber", new Class[]{int.class}, subId[0]);
                } else {
                    simNo1 = (String) ReflectUtil.invokeMethod(mTelephonyManager, "getLine1Number", new Class[]{int.class}, subId[0]);
                }

                LogUtil2.logDebug(TAG, String.format("getSimNo: slot1: subId = %d, simNo = %s", subId[0], simNo1+""));
            }

            // Combining rule: two numbers become "a,b" (the comma getRiskInfo counts as two SIMs),
            // one number is returned alone, and none leaves simNo null.
            if (!TextUtils.isEmpty(simNo0) && !TextUtils.isEmpty(simNo1)) {
                simNo = simNo0+","+simNo1;
            } else if (!TextUtils.isEmpty(simNo0)) {
                simNo = simNo0;
            } else if (!TextUtils.isEmpty(simNo1)) {
                simNo = simNo1;
            }

            LogUtil2.logDebug(TAG, "Get sim No:" + simNo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return simNo;
    }

    /**
     * Returns issuer info cache first. With a context and a response array, a cached copy is
     * returned at once with status 0 and refreshed in the background. Without a cached copy, the
     * info is fetched synchronously and cached on success. Without a context, it is fetched
     * directly with no cache. A null response array with a context starts only the background
     * refresh and returns 0.
     */
    public static final int getIssuersInfo(final Context context, final String url, final String accessToken, final String issuerId,
                                           final String[] response) {

        if (Constants.D) {
            Log.d(TAG, "getIssuersInfo begin...");
        }

        int statusCode = 0;

        // This branch handles foreground calls. A call with a null response array and a non-null
        // context skips to the background refresh in the else branch below.
        if (response!=null || context==null) {

            response[0] = null;

            if (context!=null) {
                final SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
                // Cached JSON for this issuer, or null if none has been stored yet.
                response[0] = sharedPreferenceUtil.getIssuerInfo(issuerId);
                LogUtil2.logDebug(TAG, String.format("cached issuer info: %s", response[0]));
                if (response[0]==null) {
                     // Calls the private four-argument overload, which performs the actual network
                     // request; this is not a recursive call into the cache logic.
                     statusCode = getIssuersInfo(url, accessToken, issuerId, response);
                    if (Constants.D) {
                        Log.d(TAG, "1-getIssuersInfo: response = " + response[0]);
                    }

                    // Only a successful status with a body is written to the cache, so a failed
                    // request never replaces or creates an entry.
                    if (statusCode==0 && response[0]!=null) {
                        Log.i(TAG, "2-update the issuer info: " + issuerId);
                        sharedPreferenceUtil.updateIssuerInfo(issuerId, response[0]);
                    }
                } else {
                    if (Constants.D) {
                        Log.d(TAG, "3-update the issuer info: " + issuerId);
                    }
                    // Cached value is returned; refresh it in the background
                    getIssuersInfo(context, url, accessToken, issuerId, null);
                }
            } else {
                // No context means no SharedPreferenceUtil, so the reply is neither read from nor
                // written to the cache.
                statusCode = getIssuersInfo(url, accessToken, issuerId, response);
                if (Constants.D) {
                    Log.d(TAG, "2-getIssuersInfo: response = " + response[0]);
                }
            }

        } else {

            // The background refresh runs on the shared thread pool, so it does not wait behind
            // other serial AsyncTasks. It writes to the cache only on success, and its result
            // never reaches the original caller.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    String[] iData = new String[1];
                    int ret = getIssuersInfo(url, accessToken, issuerId, iData);
                    if (Constants.D) {
                        Log.d(TAG, "getIssuersInfo: update: resp = "+iData[0]);
                    }
                    if (ret==0 && iData[0]!=null) {
                        Log.i(TAG, "1-update the issuer info: "+issuerId);
                        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
                        sharedPreferenceUtil.updateIssuerInfo(issuerId, iData[0]);
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The status is 0 both for a cache hit and for a background-only call; only a synchronous
        // network fetch can return a nonzero status.
        return statusCode;
    }



    /**
     * Sends the signed issuer-info request and writes the reply into response[0]. It is used by
     * both the foreground and background paths above.
     */
    private static final int getIssuersInfo(String url, String accessToken,
                                            String issuerId, String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getIssuersInfoReqParam(accessToken, issuerId))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getIssuersInfo requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("getIssuersInfo", requestParams, response);
    }

    /**
     * Issuer requests carry only the token and issuer ID before the common signing fields are
     * added.
     */
    private static final HashMap<String, String> getIssuersInfoReqParam(
            String accessToken, String issuerId) {

        HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("issuerId", issuerId);

        return initNonceParam(param, true);
    }

    /**
     * Fetches card-product info network first, the reverse of getIssuersInfo. A successful,
     * non-empty reply updates the cache; any failure replaces response[0] with the cached copy,
     * which is null if nothing was stored. The caller reads the result from response[0], since no
     * status is returned.
     */
    public static void getCardProductInfo(final Context context, final String url, final String accessToken, final String cardProductId,
                                          final String[] response){

        int ret = getCardProductInfoFromServer(url, accessToken, cardProductId, response);

        if (Constants.D) {
            Log.d(TAG, "getCardProductInfo: response = " + response[0]);
        }

        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);

        // TextUtils.isEmpty also rejects an empty body, so "" is never cached even when the status
        // is 0.
        if (ret == 0 && !TextUtils.isEmpty(response[0])) {
            Log.i(TAG, "update the card product info: "+cardProductId);
            sharedPreferenceUtil.updateCardProductInfo(cardProductId,response[0]);
        } else {
            // The failed reply in response[0] is overwritten, so after a failure the caller sees
            // only cached data or null.
            response[0] = sharedPreferenceUtil.getCardProductInfo(cardProductId);
            Log.e(TAG, "use cache product info , info id : " + cardProductId + " content : " + response[0]);
        }
    }

    /**
     * Network part of getCardProductInfo; its status decides between updating the cache and
     * falling back to it.
     */
    private static final int getCardProductInfoFromServer(String url, String accessToken,
                                                          String cardProductId, String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getCardProductsInfoReqParam(accessToken, cardProductId))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getCardProductsInfo requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("getCardProductsInfo", requestParams, response);
    }

    private static final HashMap<String, String> getCardProductsInfoReqParam(
            String accessToken, String cardProductId) {

        HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("cardProductId", cardProductId);

        return initNonceParam(param, true);
    }


    /**
     * Requests a one-time password for a virtual card, passing the chosen OTP method through
     * unchanged.
     */
    public static final int getOTPRequest(String url, String accessToken, String otpMethod,
                                          String virtualCardRefId, String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getOTPRequestParam(accessToken, otpMethod, virtualCardRefId))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getOTPRequest requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("getOTPRequest", requestParams, response);
    }

    private static final HashMap<String, String> getOTPRequestParam(
            String accessToken, String otpMethod, String virtualCardRefId) {

        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("otpMethod", otpMethod);
        param.put("virtualCardRefId", virtualCardRefId);

        return initNonceParam(param, true);
    }

    /**
     * Submits the one-time password the user entered for the given virtual card reference.
     */
    public static final int checkOTP(String url, String accessToken, String otpValue,
                                     String virtualCardRefId, String[] response) {
        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getCheckOTPReqParam(accessToken, otpValue, virtualCardRefId))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "checkOTP requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("checkOTP", requestParams, response);
    }

    private static final HashMap<String, String> getCheckOTPReqParam(
            String accessToken, String otpValue, String virtualCardRefId) {

        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("otpValue", otpValue);
        param.put("virtualCardRefId", virtualCardRefId);

        return initNonceParam(param, true);
    }

    /**
     * Asks the backend to delete a virtual card. Status and reason are fixed below, so every call
     * is reported as a user deletion.
     */
    public static final int cardDeleteRequest(String url, String accessToken,
                                              String virtualCardRefId, String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getCardDeleteRequestParam(accessToken, virtualCardRefId))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "cardDeleteRequest requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("cardDeleteRequest", requestParams, response);
    }

    private static final HashMap<String, String> getCardDeleteRequestParam(
            String accessToken, String virtualCardRefId) {

        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        // The status and reason are sent as enum constant names, e.g. DELETED and USER_DELETION.
        param.put("status", MzServerConstants.DeleteCardStatus.DELETED.name());
        param.put("reason", MzServerConstants.DeleteCardReason.USER_DELETION.name());
        param.put("virtualCardRefId", virtualCardRefId);

        return initNonceParam(param, true);
    }

    /**
     * Reports a device-management event string to the backend as given, without mapping it through
     * getEventValue.
     */
    public static final int deviceManageRequest(String url, String accessToken, String event, String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getDeviceManageRequestParam(accessToken, event))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "deviceManageRequest requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("deviceManageRequest", requestParams, response);
    }

    private static final HashMap<String, String> getDeviceManageRequestParam(
            String accessToken, String event) {

        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("event", event);

        return initNonceParam(param, true);
    }

    /**
     * Fetches the cards already opened for sp_id. Its reply is what
     * convertOpenedAppListToBundleArray expects after parsing.
     */
    public static final int getOpenedAppList(String url, String accessToken, String sp_id,
                                             String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getOpenedAppListReqParam(accessToken, sp_id))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getOpenedAppList requestParam = " + requestParams.toString());
        }

        // These two log lines are written regardless of Constants.D, unlike the debug log above.
        Log.d(TAG, "getOpenedAppList request url = " + url);

        int ret = RequestRemoteServer.requestRemoteServer("getOpenedAppList", requestParams, response);

        Log.d(TAG, "getOpenedAppList response = " + ret);

        return ret;
    }

    private static final HashMap<String, String> getOpenedAppListReqParam(
            String accessToken, String sp_id) {

        HashMap<String, String> param = new HashMap<String, String>(3);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("sp_id", sp_id);

        return initNonceParam(param, true);
    }

    /**
     * Fetches the details of one push message identified by event, infoId and timeStamp, all sent
     * as given.
     */
    public static final int getPushDetailInfo(String url, String accessToken, String sp_id,
                                               String event, String infoId, String timeStamp,
                                               String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getPushDetailInfoReqParam(accessToken, sp_id, event, infoId, timeStamp))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getPushDetailInfo requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("getPushDetailInfo", requestParams, response);
    }

    /** The detail of a push, asked of the wallet backend with the signed-in user's token. */
    public static final int getPushDetailInfo(Context context, String sp_id, String event, String infoId,
                                               String timeStamp, String[] response) {
        // The token comes from AuthTokenProvider. If it is null, the builder sends "null" as the
        // access token rather than failing.
        return getPushDetailInfo("https://app-nfc.example/bank/getPushDetailInfo.do",
                new com.meizu.mznfcpay.account.AuthTokenProvider(context).getTokenOrNull(false),
                sp_id, event, infoId, timeStamp, response);
    }

    private static final HashMap<String, String> getPushDetailInfoReqParam(
            String accessToken, String sp_id, String event, String infoId, String timeStamp) {

        HashMap<String, String> param = new HashMap<String, String>(6);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("sp_id", sp_id);
        param.put("event", event);
        param.put("infoId", infoId);
        param.put("timeStamp", timeStamp);

        return initNonceParam(param, true);
    }

    /**
     * Fetches the push details newer than timeStamp for sp_id, returning the raw list JSON in
     * response[0].
     */
    public static final int getPushDetailInfoList(String url, String accessToken, String sp_id,
                                                  String timeStamp, String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getPushDetailInfoListReqParam(accessToken, sp_id, timeStamp))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getPushDetailInfoList requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("getPushDetailInfoList", requestParams, response);
    }

    private static final HashMap<String, String> getPushDetailInfoListReqParam(
            String accessToken, String sp_id, String timeStamp) {

        HashMap<String, String> param = new HashMap<String, String>(6);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("sp_id", sp_id);
        param.put("timeStamp", timeStamp);

        return initNonceParam(param, true);
    }

    /**
     * Reports whether the user has opened a card. A stored true answer is trusted without a
     * request. Only a confirmed true from the server is stored, so a false or failed answer is
     * asked again on the next call.
     */
    public static final boolean hasOpenedCard(String url, String accessToken, String sp_id,
                                              Context context) {
        boolean ret = false;
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
        final boolean isOpendCard = sharedPreferenceUtil.getCupCardOpenedStatus();
        if (isOpendCard) {
            ret = true;
        } else {
            String[] response = new String[1];
            int nRet = hasOpenedCard(url, accessToken, sp_id, response);
            if (nRet == 0) {
                CheckOpenedCardResp resp = JsonUtil.fromJson(response[0], CheckOpenedCardResp.class);
                // The reply must parse, carry code 200 and have a true value. Any other
                // combination leaves ret false and the cache unchanged.
                if (resp != null && resp.getCode()==200 && resp.getValue()) {
                    sharedPreferenceUtil.updateCupCardOpenedStatus(true);
                    ret = true;
                }
            }
        }
        return ret;
    }


    /**
     * Network part of hasOpenedCard; it returns the request status, and the body is parsed by the
     * caller above.
     */
    private static final int hasOpenedCard(String url, String accessToken, String sp_id,
                                             String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getHasOpenedCardReqParam(accessToken, sp_id))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "hasOpenedCard requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("hasOpenedCard", requestParams, response);
    }

    private static final HashMap<String, String> getHasOpenedCardReqParam(
            String accessToken, String sp_id) {

        HashMap<String, String> param = new HashMap<String, String>(6);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("sp_id", sp_id);

        return initNonceParam(param, true);
    }


    /**
     * Fetches the push details for a virtual card. The event name is converted to its numeric code
     * before sending.
     */
    public static final int getPushDetailInfoByVirtualId(String url, String accessToken, String sp_id,
                                                         String event, String virtualCardRefId,
                                                         String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getPushDetailInfoByVirtualIdReqParam(accessToken, sp_id, event, virtualCardRefId))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getPushDetailInfoByVirtualId requestParam = " + requestParams.toString());
        }

        return RequestRemoteServer.requestRemoteServer("getPushDetailInfoByVirtualId", requestParams, response);
    }

    private static final HashMap<String, String> getPushDetailInfoByVirtualIdReqParam(
            String accessToken, String sp_id, String event, String virtualCardRefId) {

        HashMap<String, String> param = new HashMap<String, String>(6);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("sp_id", sp_id);
        // Unlike the other push requests, the event is sent as a numeric code from getEventValue,
        // e.g. "WIPEOUT" becomes "3".
        param.put("event", getEventValue(event));
        param.put("virtualCardRefId", virtualCardRefId);

        return initNonceParam(param, true);
    }

    /**
     * Maps an event name to the numeric text the backend expects: PERSO_RESULT 0, DELETE 1,
     * DOWNLOAD 2, WIPEOUT 3, LOCK_DEVICE 5. Any other name logs a warning and yields "-1". A null
     * event makes the string switch throw.
     */
    private static String getEventValue(String event) {
        String value = null;
        switch (event){
            case "PERSO_RESULT":
                value = "0";
                break;
            case "DELETE":
                value = "1";
                break;
            case "DOWNLOAD":
                value = "2";
                break;
            case "WIPEOUT":
                value = "3";
                break;
            case "LOCK_DEVICE":
                value = "5";
                break;
            default:
                Log.w(TAG, String.format("unknkown event: %s", event));
                value = "-1";
                break;
        }

        return value;
    }

    /**
     * Requests card info keyed by the CRC-derived card number from getMfUid, not by a
     * user-supplied value.
     */
    public static final int getMzCardInfo(String url, String accessToken, String[] response) {
        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getMzCardInfoReqParam(accessToken))
                .setParser(new StringParser())
                .build();

        if (Constants.D) {
            Log.d(TAG, "getMzCardInfo requestParam = " + requestParams.toString());
        }
        return RequestRemoteServer.requestRemoteServer("getMzCardInfo", requestParams, response);
    }

    private static final HashMap<String, String> getMzCardInfoReqParam(String accessToken) {
        HashMap<String, String> param = new HashMap<String, String>(6);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        // getMfUid reads the CPLC, so a short CPLC makes this builder throw before any request is
        // sent.
        param.put("cardNo", getMfUid());
        return initNonceParam(param, true);
    }

    /**
     * Verifies the card using an email account and password together with the CRC-derived card
     * number.
     */
    public static final int verifyMzCard(String url, String accessToken, String emailAccount, String emailPwd, String[] response) {
        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getVerifyMzCardReqParam(accessToken, emailAccount, emailPwd))
                .setParser(new StringParser())
                .build();

        // Only the URL is logged here, so the request parameters, which include the email
        // password, are not written to the debug log.
        if (Constants.D) {
            Log.d(TAG, "verifyMzCard request url = " + url);
        }
        return RequestRemoteServer.requestRemoteServer("verifyMzCard", requestParams, response);
    }

    private static final HashMap<String, String> getVerifyMzCardReqParam(String accessToken, String emailAccount, String emailPwd) {
        HashMap<String, String> param = new HashMap<String, String>(6);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("cardNo", getMfUid());
        param.put("email_account", emailAccount);
        param.put("email_pwd", emailPwd);
        return initNonceParam(param, true);
    }

    /**
     * Fetches the list of ignored AIDs. It needs no token, and its parameter map is logged through
     * LogUtil2 instead of the Constants.D gate.
     */
    public static final int getIgnoredAidList(String url, String[] response) {
        RequestParams requestParams = new RequestParams.Builder()
                .setUrl(url)
                .setHeaders(initReqHeadParam())
                .setParams(getIgnoredAidListReqParam())
                .setParser(new StringParser())
                .build();

        LogUtil2.logDebug(TAG, "getIgnoredAidList requestParam = " + requestParams.toString());
        return RequestRemoteServer.requestRemoteServer("getIgnoredAidList", requestParams, response);
    }

    private static final HashMap<String, String> getIgnoredAidListReqParam() {
        HashMap<String, String> param = new HashMap<String, String>(7);
        // The sp_id is fixed to "0" for this request.
        param.put("sp_id", "0");
        return initNonceParam(param, true);
    }

    /**
     * Builds the transfer-list request. The device IMEI and serial number go into a nested JSON
     * string under "data" rather than as separate form fields.
     */
    private static final HashMap<String, String> getShiftCardListReqParam(String accessToken) {
        HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("version", NativeMzServerUtils.getVersionName("com.meizu.mznfcpay"));
        JSONObject json = new JSONObject();
        try {
            json.put("imei", getImei());
            json.put("sn", getSn());
        } catch (JSONException e) {
            Log.d(TAG, "Get shift card data params fail:" + e.getMessage());
        }

        // If JSON building failed, data is whatever entries were added before the exception, down
        // to "{}".
        param.put("data", json.toString());
        return initNonceParam(param, true);
    }

    /**
     * Fetches the data for cards that can be transferred, from a fixed endpoint; no URL argument
     * is accepted.
     */
    public static final int getShiftCardList(String accessToken, String[] response) {
        RequestParams requestParams = new RequestParams.Builder()
                .setUrl("https://nfc-wallet.example/oauth/bus/getTransferData.do")
                .setHeaders(initReqHeadParam())
                .setParams(getShiftCardListReqParam(accessToken))
                .setParser(new StringParser())
                .build();

        return RequestRemoteServer.requestRemoteServer("getShiftCardList", requestParams, response);
    }

    /**
     * Builds the upload request that records a card instance and order as leaving this device,
     * identified by its IMEI and serial number inside the JSON "data" field.
     */
    private static final HashMap<String, String> getUploadTransferDataReqParam(String instanceId, String order_id, String accessToken) {
        HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("version", NativeMzServerUtils.getVersionName("com.meizu.mznfcpay"));
        JSONObject json = new JSONObject();
        try {
            json.put("imei", getImei());
            json.put("sn", getSn());
            // JSONObject.put with a null value removes the key, so a null instanceId or order_id
            // is simply left out of the JSON.
            json.put("instance_id", instanceId);
            json.put("order_id", order_id);
        } catch (JSONException e) {
            Log.d(TAG, "Get upload transfer data params fail:" + e.getMessage());
        }

        param.put("data", json.toString());
        return initNonceParam(param, true);
    }

    /**
     * Uploads transfer data for an instance and order to a fixed endpoint and returns the request
     * status.
     */
    public static final int uploadTransferData(String instanceId, String order_id, String accessToken, String[] response) {
        RequestParams requestParams = new RequestParams.Builder()
                .setUrl("https://nfc-wallet.example/oauth/bus/uploadTransferData.do")
                .setHeaders(initReqHeadParam())
                .setParams(getUploadTransferDataReqParam(instanceId, order_id, accessToken))
                .setParser(new StringParser())
                .build();

        return RequestRemoteServer.requestRemoteServer("uploadTransferData", requestParams, response);
    }

    /**
     * Builds the update request. This device's IMEI and serial number are sent as the destination
     * fields, together with the instance, order and an integer operation code.
     */
    private static final HashMap<String, String> getUpdateTransferDataReqParam(String instanceId, int op, String order_id, String accessToken) {
        HashMap<String, String> param = new HashMap<String, String>(2);
        param.put("access_token", (accessToken != null) ? accessToken : "null");
        param.put("version", NativeMzServerUtils.getVersionName("com.meizu.mznfcpay"));
        JSONObject json = new JSONObject();
        try {
            json.put("dest_imei", getImei());
            json.put("dest_sn", getSn());
            json.put("instance_id", instanceId);
            json.put("order_id", order_id);
            // op is stored as a JSON number, not text, so the server receives e.g. 1 rather than
            // "1".
            json.put("op", op);
        } catch (JSONException e) {
            Log.d(TAG, "Get update transfer data params fail:" + e.getMessage());
        }

        param.put("data", json.toString());
        return initNonceParam(param, true);
    }

    /**
     * Sends the transfer update to a fixed endpoint. Like the other transfer calls, it writes the
     * reply into response[0] and returns the request status.
     */
    public static final int updateTransferData(String instanceId, int op, String order_id, String accessToken, String[] response) {

        RequestParams requestParams = new RequestParams.Builder()
                .setUrl("https://nfc-wallet.example/oauth/bus/updateTransferData.do")
                .setHeaders(initReqHeadParam())
                .setParams(getUpdateTransferDataReqParam(instanceId, op, order_id, accessToken))
                .setParser(new StringParser())
                .build();

        return RequestRemoteServer.requestRemoteServer("updateTransferData", requestParams, response);
    }

}
