package com.meizu.mznfcpay.entrancecard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

/**
 * The card name row of a detail page: its title (R.id.mz_item_title) and the card's name
 * (R.id.card_name_tv), the two text views of its layout.
 */
public class EditableCardNameContainerNew extends LinearLayout {

    public EditableCardNameContainerNew(Context context) {
        super(context);
    }

    public EditableCardNameContainerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both setters need the layout's children inflated. Before that, findViewById returns null and
     * setText throws.
     */
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.mz_item_title)).setText(title);
    }

    public void setName(CharSequence name) {
        ((TextView) findViewById(R.id.card_name_tv)).setText(name);
    }
}
