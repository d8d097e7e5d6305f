package com.meizu.mznfcpay.util;

import android.text.TextUtils;

/**
 * Masks account names for display: a mobile number keeps its first three and last four digits
 * ("138****5678"), an email keeps the first character of the name and the domain ("a***@b.com").
 */
public class AccountFormatter {

    public static String formatMobile(String mobile) {
        // Values under 8 characters come back unchanged, so at least one character is always
        // hidden. "12345678" becomes "123****5678".
        if (TextUtils.isEmpty(mobile) || mobile.length() < 8) {
            return mobile;
        }
        // Always four stars, whatever the hidden length: "13812345678" becomes "138****5678".
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    public static String formatEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }
}
