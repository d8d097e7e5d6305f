/*
 * View click listener that forwards a click to onSafeClick only when it falls outside the shared
 * 500 ms debounce window, and logs and drops the rest.
 */
package com.meizu.mznfcpay.widget.listener;

import android.view.View;

import com.meizu.mznfcpay.common.log.Logger;

/**
 * 防重复点击 Click Listener
 */

public abstract class OnSingleClickListener extends ClickDebouncer implements View.OnClickListener {

    public OnSingleClickListener() {
    }

    @Override
    public void onClick(View v) {
        if (isTooFast()) {
            Logger.get("OnClickListenerExt").d("Click too fast, ignore");
            return;
        }
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
