/*
 * Logs the fields of a UnionPay UpdateInfo at debug level. Type and download URL are logged only
 * in debug builds, and the description lines only in verbose builds.
 */
package com.meizu.cardwallet.utils;

import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.unionpay.tsmservice.data.UpdateInfo;

public class UpdateInfoLogger {
    
    public static void printUpdateInfo(UpdateInfo info) {
        if (Constants.D) {
            Log.d("UpayLogPrinter", "update type = " + info.getType());
            Log.d("UpayLogPrinter", "update download url = " + info.getDownloadUrl());
        }
        if (Constants.V) {
            String[] desc = info.getDesc();
            // A null description is logged as such instead of being looped over.
            if (desc != null) {
                Log.d("UpayLogPrinter", "update description:");
                for (String s : desc) {
                    Log.d("UpayLogPrinter", s);
                }
            } else {
                Log.d("UpayLogPrinter", "update description is null");
            }
        }
    }
}
