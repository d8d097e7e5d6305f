/*
 * Sets a card list header's icon and title for a card class. bind picks a drawable and string
 * resource in a switch and applies each one only if the given view has the matching widget type. A
 * class with no case of its own falls back to the tap-to-pay header.
 */
package com.meizu.mznfcpay.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

/**
 * The header of a card list: the icon and name of the card class it lists (0 tap-to-pay cards,
 * 1 pay codes, 2 bus codes).
 */
public class CardClassHeader {

    private final View iconView;
    private final View textView;

    public CardClassHeader(View iconView, View textView) {
        this.iconView = iconView;
        this.textView = textView;
    }

    public void bind(int cardClass) {
        int icon;
        int text;
        switch (cardClass) {
            case 1:
                icon = R.drawable.ic_hometab_paycode;
                text = R.string.card_class_header_pay_code;
                break;
            case 2:
                icon = R.drawable.ic_hometab_buscode;
                text = R.string.card_class_header_bus_code;
                break;
            // Any class other than 1 and 2, such as 0, -1 or 5, gets the tap-to-pay icon and
            // title.
            default:
                icon = R.drawable.ic_hometab_touchpay;
                text = R.string.card_class_header_touch_pay;
                break;
        }
        // The views are held as plain View; one of another type is left unchanged rather than
        // causing a failed cast.
        if (iconView instanceof ImageView) {
            ((ImageView) iconView).setImageResource(icon);
        }
        if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
    }
}
