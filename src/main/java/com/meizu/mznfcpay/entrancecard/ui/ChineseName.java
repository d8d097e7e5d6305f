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

    /**
     * Text typed so far that can still grow into a name: CJK characters and the middle dots of
     * transcribed foreign names only (the set the name editor lets through).
     */
    public static boolean isValidInput(String input) {
        return input != null && input.matches("^[\u4e00-\u9fa5\u00b7\u2219\u2022\u30fb\u25cf]*$");
    }
}
