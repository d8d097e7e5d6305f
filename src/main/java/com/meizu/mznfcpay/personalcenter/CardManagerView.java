package com.meizu.mznfcpay.personalcenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.model.BaseCardItem;

import java.util.ArrayList;

/**
 * The personal center's list of the user's cards: one row per card with its name, in the order
 * given; no cards leave the view empty.
 */
public class CardManagerView extends LinearLayout {

    public CardManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCards(ArrayList<BaseCardItem> cards) {
        // Old rows are removed first, so each call replaces the list rather than appending to it.
        // Null leaves it empty.
        removeAllViews();
        if (cards == null) {
            return;
        }
        for (BaseCardItem card : cards) {
            TextView row = new TextView(getContext());
            row.setText(card.getCardName());
            addView(row);
        }
    }
}
