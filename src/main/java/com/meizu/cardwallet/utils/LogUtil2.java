/*
 * Writes debug log lines only when Constants.D is true; otherwise it does nothing.
 */
package com.meizu.cardwallet.utils;

import android.util.Log;

import com.meizu.cardwallet.Constants;

public class LogUtil2 {

    public static final void logDebug(String tag, String info){
        if(Constants.D){
            Log.d(tag, info);
        }
    }
}
