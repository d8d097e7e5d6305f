/*
 * Writes user-entered card fields into a given array of Bundles. Each Bundle is matched by its
 * "transElementID" int, and its "transElementValue" string is set in place. encryptElements
 * forwards its inputs to fillTransElements with no user name, and the same array is returned.
 */
package com.meizu.mznfcpay.bankcard.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meizu.mznfcpay.common.log.Logger;

public class CardPayloadBuilder {
    /**
     * The apply's fields, each into its own element: the password (its length as the pin mode) into
     * 9 and the phone into 11; no element takes the CVV or a user name.
     */
    public static Parcelable[] encryptElements(Parcelable[] transElements, String number, int pinLength,
                                               String pin, String phone, String cvv,
                                               String expireMonth, String expireYear) {
        return fillTransElements(transElements, number, pinLength, pin, null, phone, expireMonth, expireYear);
    }

    /**
     * Each element must be a Bundle, or the cast throws ClassCastException. Element 8 gets the
     * number, 9 the pin, 11 the phone, 4 the user name and 12 the expiry. Elements with other ids
     * are left untouched.
     */
    public static Parcelable[] fillTransElements(Parcelable[] transElements,
                                                String number, int pinMode, String pin, String username,
                                                String phone, String expireMonth, String expireYear) {
        int transEleCount = transElements.length;
        for (int i = 0; i < transEleCount; i++) {
            Bundle transElement = (Bundle) transElements[i];
            Logger.tag("CreateCardParamsUtil").debug("BankCardInfoInputActivity getTransElements transElement.getInt(Constants.KEY_TRANS_ELEMENT_ID) = " + transElement.getInt("transElementID"));
            switch (transElement.getInt("transElementID")) {
                case 8:
                    transElement.putString("transElementValue", number);
                    break;

                case 9:
                    // A pinMode of 0 writes a fixed placeholder string instead of the given pin.
                    if (pinMode == 0) {
                        transElement.putString("transElementValue", "111111");
                    } else {
                        transElement.putString("transElementValue", pin);
                    }
                    break;

                case 11:
                    transElement.putString("transElementValue", phone);
                    break;

                case 4:
                    transElement.putString("transElementValue", username);
                    break;

                case 12:
                    // The expiry is written as month then year, each padded to two characters; for
                    // example, month "3" and year "7" become "0307".
                    transElement.putString("transElementValue", padTwoDigits(expireMonth) + padTwoDigits(expireYear));
                    break;

                default:
                    break;
            }
        }
        return transElements;
    }

    /**
     * A null or empty value returns "00", a single character gets a leading "0", and longer
     * strings such as "123" are returned unchanged.
     */
    private static String padTwoDigits(String s) {
        if (TextUtils.isEmpty(s)) {
            return "00";
        }
        String result = s;
        if (result.length() == 1) {
            result = "0" + result;
        }
        return result;
    }
}
