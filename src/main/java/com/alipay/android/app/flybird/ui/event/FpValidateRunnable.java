/*
 * Opens the fingerprint validate dialog on the current form's activity and stores it in the
 * handler's shared dialog field, so the result receiver and FpDialogListener can update and
 * dismiss it. It does nothing when isSamsungFPPay is set.
 */
package com.alipay.android.app.flybird.ui.event;

import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;
import com.alipay.android.app.hardwarepay.base.HardwarePayValidateDialog;

class FpValidateRunnable implements Runnable {

    final String msg;
    final boolean isSamsungFPPay;
    final FlybirdIFormShower currentFormShower;
    final BraletroEventHandler eventHandler;

    FpValidateRunnable(BraletroEventHandler handler, boolean isSamsungFPPay, FlybirdIFormShower currentFormShower, String msg) {
        this.eventHandler = handler;
        this.isSamsungFPPay = isSamsungFPPay;
        this.currentFormShower = currentFormShower;
        this.msg = msg;
    }

    public void run() {

        if (isSamsungFPPay) {
            return;
        }

        // A new dialog replaces the handler's earlier reference; currentFormShower is dereferenced
        // without a null check, so it must be set before run is called.
        eventHandler.dialog = new HardwarePayValidateDialog();
        eventHandler.dialog
                .show(currentFormShower
                                .getShowerActivity(),
                        1,
                        msg,
                        new FpDialogListener(
                                FpValidateRunnable.this));

    }
}
