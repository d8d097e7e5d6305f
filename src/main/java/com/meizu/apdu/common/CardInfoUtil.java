/*
 * Provides static helpers that test a Gson JsonObject for card-related keys, hand a raw card
 * response to a parser class reached by reflection, and load two test settings from
 * Settings.Global into static fields. The parse call never throws to its caller: any reflection or
 * parser exception goes to Reflector.logReflectFailure and the data object is left as the parser
 * left it.
 */
package com.meizu.apdu.common;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonObject;

public class CardInfoUtil {

    /**
     * Filled only by setTestDate; null until that runs, and null when the global setting is
     * absent.
     */
    private static String testStartDate;
    private static String testValidity;

    public static boolean hasRecords(JsonObject data) {
        return data != null && data.has("records");
    }

    public static boolean hasCardFields(JsonObject data) {
        return data != null && (data.has("balance") || data.has("card_number") || data.has("install_status"));
    }

    public static void parseCardInfo(int mediaType, String instanceId, byte[] response, JsonObject data) {
        try {
            // The parse method is looked up by the exact parameter list int, String, byte[],
            // JsonObject, so mediaType is boxed only to fit the Object array.
            Reflector.invokeStatic("com.meizu.mzpay.apdu.response.CardInfoParser",
                new Object[]{ Integer.valueOf(mediaType), instanceId, response, data },
                "parse", new Class[]{ int.class, String.class, byte[].class, JsonObject.class });
        } catch (Exception e) {
            Reflector.logReflectFailure(e);
        }
    }


    public static void setTestDate(Context context) {
        ContentResolver cr = context.getContentResolver();
        testStartDate = Settings.Global.getString(cr, "mp_test_startdate");
        testValidity = Settings.Global.getString(cr, "mp_test_validity");
        Log.d("Tsm-CardInfoParser", "setTestDate(" + testStartDate + ", " + testValidity + ")");
    }


}
