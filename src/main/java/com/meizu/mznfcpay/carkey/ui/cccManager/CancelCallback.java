/*
 * Cancel handler for the manager's retry dialog: cancelling closes the manager screen.
 */
package com.meizu.mznfcpay.carkey.ui.cccManager;

import com.meizu.mznfcpay.util.DialogUtils;

public class CancelCallback extends DialogUtils.CancelListener {
    private final CCCManagerActivity activity;

    public CancelCallback(CCCManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
