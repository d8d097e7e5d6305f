package com.meizu.mznfcpay.util;

import android.content.Context;

import com.meizu.mznfcpay.R;

/**
 * Titles of the card screens.
 */
public class ActivityTitleUtils {

    /** The title of the quick-pay card list. */
    public static String getCardListTitle(Context context) {
        // Every caller gets the same title; the context only resolves the string.
        return context.getString(R.string.h2_quick_pay_card_title);
    }
}
