/*
 * Item-click listener that checks NFC before the debounced item click. NFC turned off yields
 * onStatus(1), NFC state 4 or 2 yields onStatus with that state, and only the other cases reach
 * onSafeItemClick through the parent class.
 */
package com.meizu.mznfcpay.widget.listener;

import android.view.View;

import com.meizu.mznfcpay.common.util.NfcUtils;

import flyme.support.v7.widget.RecyclerView;

/**
 * Item Click Listener.
 */

public abstract class StatusCheckItemClickListener extends DebouncedItemClickListener {

    /**
     * 处理特殊状态
     *
     * @param status 状态
     */
    public abstract void onStatus(int status);

    @Override
    public void onItemClick(androidx.recyclerview.widget.RecyclerView parent, View view, int position, long id) {
        // Status reports bypass the debounce window and leave its timestamp untouched; a device
        // without NFC goes straight to the debounced click.
        if (NfcUtils.isNfcSupported(view.getContext())) {
            if (!NfcUtils.isNfcEnabled(view.getContext())) {
                onStatus(1);
                return;
            }
            int state = NfcUtils.getNfcState(view.getContext());
            if (state == 4 || state == 2) {
                onStatus(state);
                return;
            }
        }
        super.onItemClick(parent, view, position, id);
    }
}
