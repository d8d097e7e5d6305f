package com.meizu.mznfcpay.entrancecard.ui;

import android.text.TextUtils;

public class ChineseName {

    public static boolean isChineseName(String name) {
        // Single-character names are rejected.
        if(TextUtils.isEmpty(name) || name.length() < 2) {
            return false;
        }

        // Matches only characters in the CJK range 4E00 to 9FA5, so a middle dot or Latin letter
        // fails.
        String regex = "^[\u4e00-\u9fa5]+$";

        return name.matches(regex);
    }
}
