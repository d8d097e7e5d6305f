/*
 * Keeps the card's CPLC string in a static cache backed by default shared preferences, and accepts
 * only 84-character values. getCplc tries the cache first, then preferences. Only off the main
 * thread does it fall back to SEManager, and it saves any valid value it gets back.
 */
package com.meizu.cardwallet.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;
import com.meizu.tsmagent.se.SEManager;

public class CplcStore {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    /**
     * Shared by every caller. Null means the value must be reloaded, and any value that is not 84
     * characters long is reset to null.
     */
    private static String cplc = null;

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs;
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            editor = getPrefs(context).edit();
        }
        return editor;
    }

    public static void saveCplc(Context context, String newCplc) {
        if(TextUtils.isEmpty(newCplc)){
            throw new IllegalArgumentException("saveCplc() cplc is empty");
        }
        if(newCplc != null && newCplc.length() != 84){
            throw new IllegalArgumentException("saveCplc() invalid cplc: " + newCplc);
        }
        getEditor(context).putString("cplc", newCplc).apply();
        // Clearing the cache makes the next getCplc reload from preferences rather than return the
        // value cached before this save.
        cplc = null;
    }

    public static String getCplc(Context context) {
        if (cplc == null) {
            cplc = getPrefs(context).getString("cplc", "");
        }
        // A missing stored value, or one of the wrong length, counts as absent and is either
        // refetched below or returned as null.
        if (cplc != null && cplc.length() != 84) {
            cplc = null;
        }

        // The secure element is queried only on a worker thread. On the main thread a missing
        // value is returned as null.
        if(cplc == null && ThreadUtils.isSubThread()){
            SEManager seManager = SEManager.getInstance(context, null);
            try {
                cplc = seManager.getCplc();
                Logger.get("CplcCache").log("Get cplc from tsm agent:" + cplc);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.get("CplcCache").log("Get cplc from tsm agent fail.");
            }

            String fetchedCplc = cplc;
            if (fetchedCplc != null && fetchedCplc.length() == 84) {
                saveCplc(context, fetchedCplc);
                // 保存时会清空缓存，这里恢复为刚读取到的值
                cplc = fetchedCplc;
            } else {
                cplc = null;
            }
        }

        return cplc;
    }

}
