/*
 * Click listener that checks NFC before the debounced click. On a device with NFC turned off it
 * reports status 1, for NFC state 4 or 2 it reports that state, and otherwise it falls through to
 * onSafeClick.
 */
package com.meizu.mznfcpay.widget.listener;

import android.view.View;

import com.meizu.mznfcpay.common.util.NfcUtils;

/**
 * 重试类型事件处理
 */

public abstract class RetryClickListener extends OnSingleClickListener implements
        View.OnClickListener {

    /**
     * 处理特殊状态
     *
     * @param status 状态
     */
    public abstract void onStatus(int status);

    @Override
    public void onClick(View v) {
        // These checks run before debouncing, so status reports are never throttled and never move
        // the shared timestamp; devices without NFC go straight to the click.
        if (NfcUtils.isNfcSupported(v.getContext())) {
            if (!NfcUtils.isNfcEnabled(v.getContext())) {
                onStatus(1);
                return;
            }
            int state = NfcUtils.getNfcState(v.getContext());
            if (state == 4 || state == 2) {
                onStatus(state);
                return;
            }
        }
        super.onClick(v);
    }
}
