package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meizu.mznfcpay.R;

/**
 * The one-line promotion text over the card list. It binds to the ad text layout, shows the
 * text set for the current card class, and hides the layout while there is none.
 */
public class AdTextView {

    private final Context context;
    private View layout;
    private TextView textView;
    private int cardClass = -1;
    private boolean started;
    private final android.util.SparseArray<CharSequence> texts = new android.util.SparseArray<>();

    public AdTextView(Context context) {
        this.context = context;
    }

    public AdTextView bind(View adTextLayout) {
        layout = adTextLayout;
        if (layout != null) {
            textView = (TextView) layout.findViewById(R.id.ad_text);
        }
        return this;
    }

    public AdTextView start() {
        started = true;
        refresh();
        return this;
    }

    public void setCardClass(int cardClass) {
        this.cardClass = cardClass;
        refresh();
    }

    /**
     * Sets the text shown for a card class; null removes it.
     */
    public void setText(int cardClass, CharSequence text) {
        if (text == null) {
            texts.remove(cardClass);
        } else {
            texts.put(cardClass, text);
        }
        refresh();
    }

    private void refresh() {
        // Before bind() nothing is drawn, but texts and the card class are still kept. bind() does
        // not refresh, so they appear on the next start(), setCardClass or setText.
        if (layout == null) {
            return;
        }
        CharSequence text = texts.get(cardClass);
        // Nothing shows before start(), even when a text is set. An empty text hides the layout
        // the same way a missing one does.
        boolean show = started && !TextUtils.isEmpty(text);
        if (textView != null) {
            textView.setText(show ? text : null);
        }
        layout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
