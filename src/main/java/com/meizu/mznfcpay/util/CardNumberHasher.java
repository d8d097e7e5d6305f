package com.meizu.mznfcpay.util;

import com.meizu.cardwallet.utils.HashUtils;

import java.io.UnsupportedEncodingException;

/**
 * Hashes a card number (or card reference id) so that it can be stored and compared without
 * keeping the number itself: lower-case hex MD5 of the text in the given charset (UTF-8 when null).
 */
public class CardNumberHasher {

    public static String hash(String cardNumber, String charset) {
        // Null comes back both for a null number and for an unknown charset, so callers must
        // handle null either way.
        if (cardNumber == null) {
            return null;
        }
        try {
            return HashUtils.md5(cardNumber, charset);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
