/*
 * Puts a space before each character whose index is a nonzero multiple of four, so a 19-digit
 * number becomes groups of 4, 4, 4, 4 and 3.
 */
package com.meizu.mznfcpay.bankcard.util;

import android.text.TextUtils;

/**
 * Shows a card number in groups of four digits, e.g. "6222 0000 1111 2222 333".
 */
public class CardNumberFormatter {

    private CardNumberFormatter() {
    }

    public static String format(String cardNumber) {
        if (TextUtils.isEmpty(cardNumber)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cardNumber.length(); i++) {
            // For "12345", index 4 starts the second group, giving "1234 5".
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(cardNumber.charAt(i));
        }
        return sb.toString();
    }
}
