/*
 * Keeps CloseToPayView's behaviour and only supplies a different layout through the getLayoutResId
 * hook.
 */
package com.meizu.mznfcpay.entrancecard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.bankcard.ui.widget.CloseToPayView;

public class CloseToSwipeView extends CloseToPayView {

    public CloseToSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.entrance_card_close_to_pay_view;
    }
}
