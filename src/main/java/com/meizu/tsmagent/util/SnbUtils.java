/*
 * Static helpers for hex and byte conversion, for reading the secure element through an Open
 * Mobile API Reader, and for turning server replies and maps into JSON or result codes. Methods
 * that take a String[] data put their output in data[0] and return an int status, which is 0, a
 * code parsed from the server, or an ErrorCode constant, so callers must pass an array of at least
 * one element.
 */
package com.meizu.tsmagent.util;

import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.error.ErrorCode;
import com.meizu.tsmagent.SnowballManager;
import com.meizu.tsmagent.buscard.snbutils.GsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simalliance.openmobileapi.Reader;
import org.simalliance.openmobileapi.Session;

public class SnbUtils {

    /**
     * 将String型格式化,比如想要将"2B44EFD9"转换为[0x2B, 0x44, 0xEF, 0xD9],只要执行hexToBytes("2B44EFD9")即可。
     */
    public static byte[] hexToBytes(String input) {
        // Each pair of characters becomes one byte, for example "2B44" gives {0x2B, 0x44}; with an
        // odd length the last character is dropped, and a non-hex pair throws
        // NumberFormatException.
        byte[] result = new byte[input.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(input.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    public static String bytesToHex(byte[] data, int offset) {
        StringBuffer sb = new StringBuffer();
        for (int i = offset; i < data.length; i++) {
            // Adding 256 forces three hex digits and substring(1) drops the leading 1, which
            // zero-pads the byte; for example 0x0A gives 266, then "10a", then "0a". The result is
            // lowercase and starts at offset.
            sb.append(Integer.toHexString((data[i] & 0xff) + 256).substring(1));
        }
        return sb.toString();
    }

    public static String byteToHex(byte data) {
        // Uses the same +256 padding trick for one byte and returns two lowercase digits.
        return Integer.toHexString((data & 0xff) + 256).substring(1);
    }

    public static String bytesRangeToHexUpper(byte[] data, int startIndex, int endIndex) {
        StringBuffer sb = new StringBuffer();
        // endIndex is exclusive, and the result is uppercased.
        for (int i = startIndex; i < endIndex; i++) {
            sb.append(Integer.toHexString((data[i] & 0xff) + 256).substring(1));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * return the apps that is installed but not controlled by snowball
     */
    public static int collectNonSnbSeApps(Reader reader, String[] data, String seType) {

        List<String> installedAid = new ArrayList<String>();
        Session session = null;
        int ret = 0;

        // With no reader, data[0] is cleared and ERR_CODE_NONE_ESE_READER is returned before any
        // session is opened.
        if (reader == null) {
            Log.w("SnbUtils", "Cannot get eSE reader");
            data[0] = null;
            return ErrorCode.ERR_CODE_NONE_ESE_READER;
        }

        try {
            session = reader.openSession();
            if(Constants.V)Log.d("SnbUtils",
                    "getNoneSnbSEAppList: installedAid.size = " + installedAid.size());
            if (session == null) {
                // A null session returns 0 at once and leaves data[0] as the caller set it.
                return 0;
            }
        }
        catch (IOException e) {
            // After a failure to open, data[0] is cleared and the error code is kept, but the
            // method still goes on to the AID step below.
            data[0] = null;
            ret = ErrorCode.ERR_CODE_IO_EX;
            Log.w("SnbUtils", "getNoneSnbSEAppList IOException: " + e);
        }
        catch (Exception e) {
            data[0] = null;
            ret = ErrorCode.ERR_CODE_EXCEPTION;
            Log.w("SnbUtils", "getNoneSnbSEAppList Exception: " + e);
        }
        finally {
            // The session is closed here in every case, before the collected AIDs are turned into
            // JSON.
            if (session != null) {
                session.close();
            }
        }

        // When no AIDs were collected, data[0] is not written here and ret is returned as set
        // above.
        if (installedAid.size() > 0) {
            SnowballManager snowballManager;
            try {
                // A null manager is reported as ERR_CODE_NULL_POINTER_EX.
                snowballManager = SnowballManager.getInstance(null);
                if (snowballManager == null) {
                    data[0] = null;
                    ret = ErrorCode.ERR_CODE_NULL_POINTER_EX;
                } else {
                    org.json.JSONObject jCard_list = null;
                    org.json.JSONArray jArray = new JSONArray();
                    // Each AID becomes a record with activation_status "1" if it is the default
                    // card and "0" otherwise, install_status "2" and instance_id set to the AID;
                    // the records are wrapped under "card_list".
                    for (String aid : installedAid) {
                        boolean isDefault = snowballManager.isDefaultCard(aid);
                        org.json.JSONObject jCard = new org.json.JSONObject();
                        jCard.putOpt("activation_status", isDefault ? "1" : "0");
                        jCard.putOpt("install_status", "2");
                        jCard.putOpt("instance_id", aid);
                        jArray.put(jCard);
                    }
                    jCard_list = new org.json.JSONObject();
                    jCard_list.putOpt("card_list", jArray);
                    data[0] = jCard_list.toString();
                    Log.d("SnbUtils", "NoneSnbSEAppList" + data[0]);
                }
            } catch (JSONException e) {
                data[0] = null;
                ret = ErrorCode.ERR_CODE_JSON_EX;
                Log.w("SnbUtils", "getNoneSnbSEAppList JSONException: " + e);
            }
        }
        return ret;
    }

    /**
     * parse SDK BaseResponse from TSM server into result code and data
     */
    public static int parseSdkBaseResponse(String response, String[] data) {
        int ret;
        Log.i("SnbUtils", "getDataFromSdkBaseResp, response  = "+response);
        try {
            // parse response
            com.meizu.tsmagent.data.snbdata.BaseResponse baseResponse =
                    GsonUtils.fromJson(response, com.meizu.tsmagent.data.snbdata.BaseResponse.class);
            // The server's result_code is returned as the status; a missing or non-numeric value
            // throws NumberFormatException and gives ERR_CODE_NUMBER_FORMAT_EX, with data[0] left
            // unchanged. Other exceptions from parsing are not caught here.
            ret = Integer.parseInt(baseResponse.getResult_code());
            data[0] = baseResponse.getData();
        } catch (NumberFormatException e) {
            Log.w("SnbUtils", "getDataFromBaseResp NumberFormatException: response = " + response);
            ret = ErrorCode.ERR_CODE_NUMBER_FORMAT_EX;
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 将Map类型转换为JSON类型。
     * @param map 转换的Map
     * @return 转换后的JSON格式的String类型的字符串。
     */
    public static String mapToJson(Map<String, String> map) {
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        JSONObject jsonObject = new JSONObject();
        String returnData = "";
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                // putOpt skips entries whose value is null, so they are absent from the output
                // rather than written as null.
                jsonObject.putOpt(key, map.get(key));
            }
            returnData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string if building the JSON threw.
        return returnData;
    }


}
