/*
 * Helpers for the card wallet's secure-element applet data: they probe the embedded SE through the
 * Open Mobile API and convert service JSON strings into Android Bundles and maps. Several methods
 * use an out-parameter convention: they write a result string into outputData[0] and return an int
 * code, where 0 means success. listNonSnbSeApps builds a card_list JSON in the same shape that
 * filterAppletBundles reads. parseBaseResponse unwraps a server envelope into the data string.
 * Most JSON failures are logged and give a null or unchanged result rather than an exception.
 */
package com.meizu.cardwallet.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.ICardWalletCallback;
import com.meizu.cardwallet.IServiceConnCallback;
import com.meizu.cardwallet.SnowballManager;
import com.meizu.cardwallet.buscard.snbutils.JsonUtil;
import com.meizu.tsmagent.data.snbdata.BaseResponse;
import com.meizu.cardwallet.error.ErrorCode;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simalliance.openmobileapi.Channel;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.Session;

public class SnbUtils {
    /**
     * Returns 0 whatever outputData holds, and leaves the array untouched.
     */
    public static final int alwaysSucceed(String[] outputData) {
        return 0;
    }
    
    /**
     * Each pair of hex characters becomes one byte, so "0A1F" gives {0x0A, 0x1F}. With an odd
     * length the last character is ignored, and a non-hex pair throws NumberFormatException.
     */
    private static byte[] hexToBytes(String hexStr) {
        byte[] bytes = new byte[hexStr.length()/2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(2*i, 2*(i+1)), 16);
        }
        return bytes;
    }

    /**
     * Probes each AID in EMPTY_AIDS by opening a logical channel. An AID counts as installed only
     * if the open succeeds. On success outputData[0] gets {"card_list":[{activation_status,
     * install_status "2", instance_id}, ...]} and the return value is 0. If no AID is found,
     * outputData[0] is left unchanged and 0 is still returned.
     */
    public static int listNonSnbSeApps(Reader seReader, String[] outputData, String filter) {
        if (seReader == null) {
            Log.w("SnbUtils", "Cannot get eSE reader");
            outputData[0] = null;
            return ErrorCode.ERR_CODE_NONE_ESE_READER;
        }
        List<String> installedAid = new ArrayList<String>();
        Session session = null;
        int ret = 0;
        try {
            session = seReader.openSession();
            for (String aid : SnbConstants.EMPTY_AIDS) {
                // Uses a substring test, so filter can be one string with several AIDs joined
                // together.
                if (filter != null && filter.contains(aid)) {
                    continue;
                }
                boolean added = true;
                Channel channel = null;
                try {
                    channel = session.openLogicalChannel(hexToBytes(aid));
                    added = true;
                } catch(java.lang.SecurityException e) {
                    Log.d("SnbUtils", "getNoneSnbSEAppList SecurityException: " + e);
                    added = false;
                } catch (Exception e) {
                    Log.w("SnbUtils", "getNoneSnbSEAppList openBasicChannel("+aid+") exception: "+ e);
                    added = false;
                } finally {
                    if (channel != null && !channel.isClosed()) {
                        channel.close();
                        channel = null;
                    }
                }
                if (added) {
                    installedAid.add(aid);
                }
            }
            if (Constants.V) {
                Log.d("SnbUtils", "getNoneSnbSEAppList: installedAid.size = " + installedAid.size());
            }
        } catch (IOException e) {
            outputData[0] = null;
            ret = ErrorCode.ERR_CODE_IO_EX;
            Log.w("SnbUtils", "getNoneSnbSEAppList IOException: " + e);
        } catch (Exception e) {
            outputData[0] = null;
            ret = ErrorCode.ERR_CODE_EXCEPTION;
            Log.w("SnbUtils", "getNoneSnbSEAppList Exception: " + e);
        } finally {
            // The session is closed on every path before the manager is queried.
            if (session != null) {
                session.close();
            }
        }
        if (installedAid.size() > 0) {
            try {
                SnowballManager manager = SnowballManager.getInstance((Context) null, (IServiceConnCallback) null);
                if (manager == null) {
                    outputData[0] = null;
                    ret = ErrorCode.ERR_CODE_NULL_POINTER_EX;
                } else {
                    JSONArray apps = new JSONArray();
                    for (String aid: installedAid) {
                        // The card is marked activated ("1") only when isDefaultCard returns
                        // exactly 1; any other value gives "0".
                        int default_status = manager.isDefaultCard(SnbUtils.cardWalletCallback, aid);
                        JSONObject card = new JSONObject();
                        card.putOpt("activation_status", (default_status == 1)?"1":"0");
                        card.putOpt("install_status", "2");
                        card.putOpt("instance_id", aid);
                        apps.put(card);
                    }
                    JSONObject json = new JSONObject();
                    json.putOpt("card_list", apps);
                    outputData[0] = json.toString();
                    Log.d("SnbUtils", "NoneSnbSEAppList" + outputData[0]);
                }
            } catch (JSONException e) {
                outputData[0] = null;
                ret = ErrorCode.ERR_CODE_JSON_EX;
                Log.w("SnbUtils", "getNoneSnbSEAppList JSONException: " + e);
            }
        }
        return ret;
    }

    /**
     * Shared callback passed to isDefaultCard. It only logs: errors always, and results only in
     * verbose builds and only for callbackType 7.
     */
    private static ICardWalletCallback cardWalletCallback = new ICardWalletCallback() {
        @Override
        public void onError(int errorCode, String errorDesc) {
            Log.w("SnbUtils", "errorCode = " + errorCode + "errorDesc = " + errorDesc);
        }

        @Override
        public void onResult(Bundle bundle) {
            if (!Constants.V) {
                return;
            }
            Bundle dataBundle = bundle.getBundle("result");
            if(dataBundle == null) {
                return;
            }
            int callbackType = bundle.getInt("callbackType");
            switch (callbackType) {
            case 7:
                Log.d("SnbUtils", "aid = " + dataBundle.getString("appletID"));
                Log.d("SnbUtils", "isDefCard = " + dataBundle.getBoolean("isDefaultCard"));
                break;
            default:
                break;
            }
        }
    };

    /**
     * Keeps only card_list entries whose install_status is "2" and whose instance_id is in
     * KNOWN_AIDS. The Mifare AID is also dropped unless preferences allow showing it. Kept bundles
     * are first stored at their source index and then compacted. For example, three entries with
     * the middle one filtered give [b0, null, b2], which becomes [b0, b2]. On a JSONException it
     * returns null if the error came before allocation, or the uncompacted array with nulls if it
     * came during the loop.
     */
    public static Bundle[] filterAppletBundles(Context context, String json) {
        SharedPreferenceUtil prefUtil = SharedPreferenceUtil.getInstance(context);
        Bundle[] appletBundles = null;
        try {
            List<String> knownAids = Arrays.asList(SnbConstants.KNOWN_AIDS);
            JSONObject result = new JSONObject(json);
            JSONArray cardList = result.getJSONArray("card_list");
            appletBundles = new Bundle[cardList.length()];
            int len = 0;
            for (int i = 0; i < cardList.length(); i++) {
                JSONObject applet = cardList.getJSONObject(i);
                if (Constants.V) {
                    Log.d("SnbUtils", "applet = " + applet.toString());
                }
                String insStatus = applet.optString("install_status");
                if("2".equals(insStatus)) {
                    String aid = applet.optString("instance_id");
                    if (!prefUtil.isShowMifareCard() && "A0000003964D344D114D45495A554D46".equals(aid)) {
                        Log.i("SnbUtils", "filter out the Mifare card: aid = " + aid);
                    } else if (!knownAids.contains(aid)) {
                        Log.i("SnbUtils", "filter out the unknown card: aid = " + aid);
                    } else {
                        appletBundles[i] = new Bundle();
                        appletBundles[i].putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
                        appletBundles[i].putString("appletID", applet.optString("instance_id"));
                        appletBundles[i].putString("install_status", insStatus);
                        appletBundles[i].putString("activation_status", applet.optString("activation_status"));
                        len++;
                    }
                } else {
                    Log.i("SnbUtils", "filter out the NOT_INSTALL and INSTALLED_NOT_PERSO: aid = " + applet.optString("instance_id") + ", insStatus = " + insStatus);
                }
            }
            // Compaction runs only when something was filtered; otherwise the array is already
            // full and is returned as it is.
            if (len < appletBundles.length) {
                Log.i("SnbUtils", "filter out the NOT_INSTALL and INSTALLED_NOT_PERSO");
                Bundle[] tempBundles = new Bundle[len];
                for (int i = 0, j = 0; i < appletBundles.length; i++) {
                    if (appletBundles[i] != null && j < len) {
                        tempBundles[j++] = appletBundles[i];
                    } else {
                        if (Constants.D)
                            Log.d("SnbUtils", appletBundles[i] == null ? "bundles[i] is null" : "j = " + j + ", len = " + len);
                    }
                }
                appletBundles = tempBundles;
            }
            return appletBundles;
        } catch (JSONException e) {
            e.printStackTrace();
            return appletBundles;
        } finally {
            // The preference helper is shut down on every exit, including the JSON error path.
            prefUtil.shutdown();
        }
    }

    /**
     * Copies "card_no" from response into the outputData[0] JSON as "card_number" and returns the
     * merged string. outputData itself is not updated. If either input is empty or either one
     * fails to parse, it returns outputData[0] unchanged.
     */
    public static String mergeCardNumber(String[] outputData, String response) {
        String cardInfoJson = outputData[0];
        String result = cardInfoJson;
        if(!TextUtils.isEmpty(cardInfoJson) && !TextUtils.isEmpty(response)) {
            try {
                JSONObject cardInfo = new JSONObject(cardInfoJson);
                JSONObject cardIdResponse = new JSONObject(response);
                String cardNumber = cardIdResponse.optString("card_no");
                cardInfo.put("card_number", cardNumber == null ? "" : cardNumber);
                result = cardInfo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Maps card fields to Bundle keys; a missing field becomes "" through optString. Returns null
     * only when cardInfoJson is not valid JSON, because the Bundle is created after parsing. For
     * the Mifare AID the number and balance are replaced by fixed placeholders.
     */
    public static Bundle parseCardInfo(String cardInfoJson, String aid) {
        if (Constants.V) {
            Log.d("SnbUtils", "cardInfoJson = " + cardInfoJson);
        }
        Bundle appTransElements = null;
        try {
            JSONObject applet = new JSONObject(cardInfoJson);

            appTransElements = new Bundle();
            if (Constants.V) {
                Log.d("SnbUtils", "applet = " + applet.toString());
            }
            appTransElements.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
            appTransElements.putString("cardNumber", applet.optString("card_number"));
            appTransElements.putString("logiccardtype", applet.optString("logiccardtype"));
            appTransElements.putString("cardBalance", applet.optString("balance"));
            appTransElements.putString("install_status", applet.optString("install_status"));
            appTransElements.putString("activation_status", applet.optString("activation_status"));
            appTransElements.putString("startdate", applet.optString("startdate"));
            appTransElements.putString("validity", applet.optString("validity"));
            if ("A0000003964D344D114D45495A554D46".equals(aid)) {
                maskMifareCardInfo(appTransElements);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appTransElements;
    }

    private static void maskMifareCardInfo(Bundle appTransElements) {
        appTransElements.putString("cardNumber", "38****f9");
        // A balance of "-1" stands in for the real balance of the masked Mifare card.
        appTransElements.putString("cardBalance", "-1");
    }

    /**
     * Converts each record in "records" into a Bundle and skips records whose transaction_type is
     * the string "1". A numeric 1 is not equal to "1", so that record is kept. transaction_time
     * must match yyyy-MM-dd HH:mm:ss in the device's default time zone and becomes epoch
     * milliseconds as decimal text. Any JSON or date-parse failure returns null for the whole
     * list, not a partial one.
     */
    public static Bundle[] parseTransactionRecords(String transRecordListJson) {
        Bundle[] transactionRecords = null;
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            JSONObject transRecordList = new JSONObject(transRecordListJson);
            JSONArray records = transRecordList.getJSONArray("records");

            List<Bundle> validRecords = new ArrayList<Bundle>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject transRecord = records.getJSONObject(i);
                if ("1".equals(transRecord.opt("transaction_type"))) {
                    continue;
                }
                Bundle transaction_record = new Bundle();
                if (Constants.V) {
                    Log.d("SnbUtils", "transRecord = " + transRecord.toString());
                }

                transaction_record.putInt("appletSpTsmOwner", Constants.SNB_SPTSM_OWNER_ID);
                transaction_record.putString("transaction_amount", transRecord.optString("transaction_amount"));
                String utcdate = sdf.parse(transRecord.optString("transaction_time")).getTime() + "";
                transaction_record.putString("transaction_time", utcdate);
                transaction_record.putString("transaction_type", transRecord.optString("transaction_type"));
                transaction_record.putString("transaction_status", transRecord.optString("transaction_status"));
                validRecords.add(transaction_record);
            }
            transactionRecords = new Bundle[validRecords.size()];
            validRecords.toArray(transactionRecords);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return transactionRecords;
    }

    /**
     * Builds {"instance_id": aid, "tag": tag}. The tag key is left out when tag is null.
     */
    public static String buildCardIdTagJson(String aid, String tag) {
        if (Constants.V) {
            Log.d("SnbUtils", "convertCardIdTagToJson: aid = " + aid);
            Log.d("SnbUtils", "convertCardIdTagToJson: tag = " + tag);
        }
        JSONObject appletInfo = new JSONObject();
        try {
            appletInfo.put("instance_id", aid);
            if (tag != null) {
                appletInfo.put("tag", tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String queryInfo = appletInfo.toString();
        if (Constants.V) {
            Log.d("SnbUtils", "convertCardIdTagToJson: queryInfo = " + queryInfo);
        }
        return queryInfo;
    }

    /**
     * Flattens the "appTransElements" parcelable array into label-to-value pairs. Each element
     * must be a Bundle. "currentActivity" is read as a Serializable and every other label as a
     * String. A repeated label keeps the last value, and a missing array throws
     * NullPointerException at the loop.
     */
    public static HashMap<String,Object> bundleToMap(Bundle extras, ErrorCode error){
        HashMap<String, Object> ret = new HashMap<String, Object>();
        String key = "";
        Serializable obj = "";
        final Parcelable[] transElementArray = extras.getParcelableArray("appTransElements");
        for(Parcelable trans : transElementArray) {
            Bundle element = (Bundle) trans;
            key = element.getString("transElementLable");
            if("currentActivity".equals(key)) {
                obj = element.getSerializable("transElementValue");
            } else {
                obj = element.getString("transElementValue");
            }
            ret.put(key, obj);
            if(Constants.D) {
                Log.d("SnbUtils", key + ": " + obj);
            }
        }
        return ret;
    }

    /**
     * Unwraps a server envelope. An empty response returns -1000003, and JSON that cannot be
     * parsed returns -5100001. Result code "0000" returns 0 and puts the data into outputData[0];
     * any other code returns -5100001 and leaves outputData unchanged.
     */
    public static int parseBaseResponse(String response, String[] outputData){
        BaseResponse baseResponse = null;
        int ret;
        if(TextUtils.isEmpty(response)) {
            ret = -1000003;
            Log.e("SnbUtils", "getDataFromBaseResp, server response is null, bye");
            return ret;
        }
        Log.i("SnbUtils", "getDataFromBaseResp, server response  = " + response);
        try{
            try {
                baseResponse = JsonUtil.fromJson(response, BaseResponse.class);
                ret = 0;
            } catch (Exception e) {
                Log.e("SnbUtils", "getDataFromBaseResp, parse baseResponse encountered an error");
                e.printStackTrace();
                ret = -5100001;
            }
            if (baseResponse != null) {
                if("0000".equals(baseResponse.getResult_code())) {
                    outputData[0] = baseResponse.getData();
                    Log.i("SnbUtils", "getDataFromBaseResp, outputData[0] == " + outputData[0]);
                    // A data field serialized as the literal text "null" is treated as no data.
                    if("null".equals(outputData[0])) {
                        outputData[0] = null;
                    }
                } else {
                    Log.w("SnbUtils", "getDataFromBaseResp  response error: response = " + response);
                    ret = -5100001;
                }
            }
        }catch (NumberFormatException e){
            ret = ErrorCode.ERR_CODE_NUMBER_FORMAT_EX;
            Log.w("SnbUtils", "getDataFromBaseResp NumberFormatException: response = " + response);
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the envelope's result_code parsed as an int, so "0000" gives 0, and always copies
     * the data when parsing succeeds. A non-numeric code returns ERR_CODE_NUMBER_FORMAT_EX, and
     * outputData is then left unwritten because the assignment comes after the parse.
     */
    public static int parseSdkBaseResponse(String response, String[] outputData){
        int ret;
        BaseResponse baseResponse = null;
        Log.i("SnbUtils", "getDataFromSdkBaseResp, response  = " + response);
        try{
            baseResponse = JsonUtil.fromJson(response, BaseResponse.class);
            ret = Integer.parseInt(baseResponse.getResult_code());
            outputData[0] = baseResponse.getData();
        }catch (NumberFormatException e){
            ret = ErrorCode.ERR_CODE_NUMBER_FORMAT_EX;
            Log.w("SnbUtils", "getDataFromBaseResp NumberFormatException: response = " + response);
            e.printStackTrace();
        }
        return ret;
    }
}
