/*
 * Confirm handler for the manager's retry dialog: confirming reloads the share list, which can
 * show the dialog again if the network is still unavailable.
 */
package com.meizu.mznfcpay.carkey.ui.cccManager;

import com.meizu.mznfcpay.util.DialogUtils;

public class RetryCallback extends DialogUtils.ConfirmListener {

    private final CCCManagerActivity activity;

    public RetryCallback(CCCManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.loadShareInfoList();
    }
}
