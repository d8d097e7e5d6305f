/*
 * A PayErrorView variant that overrides getTopMargin to return 0 instead of the parent's value.
 */
package com.meizu.mznfcpay.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PayCodeErrorView extends PayErrorView {
    public PayCodeErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getTopMargin() {
        return 0;
    }
}
