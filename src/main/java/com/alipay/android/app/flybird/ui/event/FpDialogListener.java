/*
 * Reacts to button actions on the fingerprint validate dialog that FpValidateRunnable opens. Each
 * result code maps to a statistic, a loading state or an event on the runnable's
 * BraletroEventHandler. The handler's receiver is then unregistered for every code, including 100.
 */
package com.alipay.android.app.flybird.ui.event;

import com.alipay.android.app.flybird.ui.window.FlyBirdWindowActivityAdapter;
import com.alipay.android.app.hardwarepay.base.HardwarePayValidateDialog;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.ui.quickpay.util.DateUtil;

class FpDialogListener implements HardwarePayValidateDialog.DialogButtonActionListener {
    final FpValidateRunnable owner;

    FpDialogListener(FpValidateRunnable fpValidateRunnable) {
        owner = fpValidateRunnable;
    }

    @Override
    public void onAction(int result) {

        // Code 100 only shows an empty loading state on the current form; no event is sent for it.
        if (result == 100) {
            if (owner.currentFormShower != null) {
                owner.currentFormShower.showLoading("");
            }
        } else if (result == 0) {// 取消支付
            StatisticManager.recordEvent("fp", "FpPayDlgCancel", DateUtil.getCurrentTime());

            // 仅当前窗口为 FlyBirdWindowActivityAdapter 时通知取消
            if (owner.eventHandler.mWindowManager != null &&
                    owner.eventHandler.mWindowManager.getCurrentIFormShower() instanceof FlyBirdWindowActivityAdapter) {
                owner.eventHandler.executeEvent("fp",
                        BraletroActionType.Type.Bncb, "{\"status\":\"0009\"}");
            }
        } else if (result == 2) {//转密码支付
            StatisticManager.recordEvent("fp", "FpPayDlgToPwd", DateUtil.getCurrentTime());
            owner.eventHandler.executeEvent("fp",
                    BraletroActionType.Type.Bncb, "{\"status\":\"0004\"}");
        } else {
            // Sends back navigation only when the dialog's isSucceeded() returns false.
            if (owner.eventHandler.dialog != null && !owner.eventHandler.dialog.isSucceeded()) {
                owner.eventHandler.executeEvent("fp",
                        BraletroActionType.Type.Back, "{\"action\":{\"name\":\"loc:back\"}}");
            }
        }
        // This runs after every branch, so any dialog action is followed by unregistering through
        // the handler.
        owner.eventHandler.toUnregisterReceiver();

    }
}
