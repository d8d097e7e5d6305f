package com.meizu.mznfcpay.carkey.model;

import android.text.TextUtils;

/**
 * The label a car key card is uploaded under (the server's card label): the card's name without
 * the trailing " 车钥匙" the app adds to every key's name, at most 32 characters.
 */
public class CarKeyLabelUtils {
    /**
     * A name that is only the suffix keeps it, so stripping never leaves an empty label; the trim
     * then drops the space before the suffix.
     */
    private static final String KEY_SUFFIX = "车钥匙";
    private static final int MAX_LENGTH = 32;

    public static String toCardLabel(String cardName) {
        if (TextUtils.isEmpty(cardName)) return "";
        String label = cardName.trim();
        if (label.endsWith(KEY_SUFFIX) && label.length() > KEY_SUFFIX.length()) {
            label = label.substring(0, label.length() - KEY_SUFFIX.length()).trim();
        }
        // The cut comes after stripping, so a 40-character name minus its suffix keeps its first
        // 32 characters.
        return label.length() > MAX_LENGTH ? label.substring(0, MAX_LENGTH) : label;
    }
}
