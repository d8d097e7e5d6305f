package com.meizu.cardwallet.utils;

/**
 * The card number in the form the card table keeps for a transit card: as the card reports it
 * (the card query job stores it the same way), without spaces; null becomes "".
 */
public class CardNumberUtils {
    public static String encode(String cardNumber) {
        // Only plain spaces are removed: "1234 5678" becomes "12345678", and tabs stay.
        return cardNumber == null ? "" : cardNumber.replace(" ", "");
    }
}
