package com.meizu.mznfcpay.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.meizu.mznfcpay.model.BaseCardItem;

/**
 * The card shown at the top of a card's pages: its name (and number when known) over the card
 * cover.
 */
public class CardCoverHeaderView extends AppCompatTextView {

    public CardCoverHeaderView(Context context) {
        this(context, null);
    }

    public CardCoverHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void bindCard(BaseCardItem card) {
        // A null card clears the text.
        if (card == null) {
            setText(null);
            return;
        }
        String number = card.getCardNumber();
        // Shows the name alone when the number is null or empty; otherwise the name and number go
        // on two lines.
        setText(number == null || number.isEmpty() ? card.getCardName() : card.getCardName() + "\n" + number);
    }
}
