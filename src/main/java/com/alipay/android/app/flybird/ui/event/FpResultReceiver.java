/*
 * Handles fingerprint validation broadcasts for the shared BraletroEventHandler and chooses
 * between submitting payment, retrying and switching to password payment. A success merges the
 * fingerprint data into the request params and calls toSubmitPay. A failure either restarts
 * validation through HardwarePayUtil with the stored request data or, once the handler's retryTime
 * reaches 2, dismisses the dialog and sends Bncb status 0004. The handler's dialog, retryTime and
 * fpSensorStatus are shared state that this receiver reads and writes; the success, give-up and
 * 102 paths call toUnregisterReceiver.
 */
package com.alipay.android.app.flybird.ui.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.PowerManager;

import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;
import com.alipay.android.app.hardwarepay.HardwarePayUtil;
import com.alipay.android.app.json.JSONObject;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.ui.quickpay.util.DateUtil;
import com.alipay.android.app.util.JsonUtils;
import com.alipay.android.app.util.LogUtils;
import com.alipay.android.app.util.ResUtils;

/**
 * 处理指纹校验广播消息
 */
class FpResultReceiver extends BroadcastReceiver {
    final Resources res;
    final FlybirdIFormShower currentFormShower;
    final boolean isSamsungFPPay;
    final BraletroEventHandler eventHandler;
    final String wearableFwd;
    final String action;
    final com.alipay.android.app.json.JSONObject params;
    final String requestData;

    FpResultReceiver(BraletroEventHandler eventHandler, String wearableFwd, Resources res,
                     FlybirdIFormShower showers, String action,
                     com.alipay.android.app.json.JSONObject params, String reqdata, boolean isSamsungFPPay) {
        this.eventHandler = eventHandler;
        this.wearableFwd = wearableFwd;
        this.res = res;
        this.currentFormShower = showers;
        this.action = action;
        this.params = params;
        this.requestData = reqdata;
        this.isSamsungFPPay = isSamsungFPPay;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    	// A missing extra yields 9999, which goes to the default case if it passes the gate below.
    	int result = intent.getIntExtra("result", 9999);
    	LogUtils.record(1, "phonecashier#fingerprint", "BraletroEventHandler.fpResultReceiver.onReceive",
                    "指纹校验广播结果:" + result);
        StatisticManager.recordEvent("fp", "FpValidate", "result:" + result);
        // The second event puts the result in the event name, for example FpValidate|101, so each
        // code is counted separately.
        StatisticManager.recordEvent("fp", "FpValidate" + "|" + result, "result:" + result);
        // With fpSensorStatus false, only 129 and 113 continue: a 101 received while the screen is
        // off is rewritten to 113 first, and every other code is dropped.
        if (result != 129 && !eventHandler.fpSensorStatus) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!powerManager.isScreenOn() && result == 101) {
                result = 113;
            }
            if (result != 113) {
                return;
            }
        }
        JSONObject param = new JSONObject();
        // Only the 100 case sends param.
        param.put("maxretrytime", "1");
        switch (result) {
        case 100:
        	StatisticManager.recordEvent("fp", "FpPayVerifyS", DateUtil.getCurrentTime());
            String data = intent.getStringExtra("data");
            param.put("fingerpwd", data);
            param.put("forcePwd", "false");

            if (wearableFwd != null) {
                param.put("wearable_fwd", wearableFwd);
            }
            eventHandler.executeEvent("fp", BraletroActionType.Type.Bncb,
                    "{\"status\":\"0003\"}");
            
            // Passed to toSubmitPay: 100 when a dialog was shown and dismissed, 0 when the form
            // was masked instead.
            int showerType = 0;
            if (eventHandler.dialog != null) {
                eventHandler.dialog.showMessage(res.getString(ResUtils
                        .getStringId("braletro_fp_val_ok")),
                        0,
                        Color.BLACK);
                eventHandler.dialog.showSuccess();
                // The dialog is dismissed after 100 ms and cleared, so later broadcasts do not
                // touch it.
                eventHandler.dialog.dismiss(100);
                eventHandler.dialog = null;
                showerType = 100;
            } else {
                if (currentFormShower != null) {
                    currentFormShower
                            .addMaskView();
                }
            }
            eventHandler.toSubmitPay(action, JsonUtils.merge(param, params), this, showerType);
            eventHandler.toUnregisterReceiver();
            return;
        case 102:
            // Acted on only when fpSensorStatus is set; with it unset, the gate above already
            // drops 102.
            if (eventHandler.fpSensorStatus) {
                eventHandler.executeEvent("fp", BraletroActionType.Type.Bncb,
                        "{\"status\":\"0009\"}");
                eventHandler.toUnregisterReceiver();
            }
            return;
        case 113:
        case 129:
            // Setting retryTime to 3 forces the give-up branch below, so 113 and 129 never retry.
            eventHandler.retryTime = 3;
            break;
        // 121 is ignored, and the receiver stays registered.
        case 121:
            return;
        default:
            break;
        }
        // Starting from 0, two retried failures raise retryTime to 2, and the third failure gives
        // up here.
        if (eventHandler.retryTime >= 2) {
            StatisticManager.recordEvent("fp", "FpPayVerifyF", DateUtil.getCurrentTime());
            if (eventHandler.dialog != null) {
                // For 113 the dialog is dismissed without a failure message; 129 uses a different
                // message resource from the other codes.
                if (result != 113) {
                    String msgRstr = "braletro_fp_val_failed";
                    if (129 == result) {
                        msgRstr = "braletro_fp_validate_too_often";
                    }
                    eventHandler.dialog.showFailure();
                    String message = res.getString(ResUtils
                            .getStringId(msgRstr)) + "\n转密码支付[" + result + "]";
                    eventHandler.dialog.showMessage(
                            message,
                            0, Color.RED);
                }
                // The dialog is dismissed after 600 ms and cleared, whether or not a message was
                // shown.
                eventHandler.dialog.dismiss(600);
                eventHandler.dialog = null;
            }
            eventHandler.executeEvent("fp", BraletroActionType.Type.Bncb,
                    "{\"status\":\"0004\"}");
            eventHandler.toUnregisterReceiver();
            return;
        }
        if (eventHandler.dialog != null) {
            eventHandler.dialog.showFailure();
            eventHandler.dialog.showMessage(res.getString(ResUtils
                            .getStringId("braletro_fp_val_failed")) + "[" + result + "]",
                    0, Color.RED);
        }
        // The retry is counted before validation restarts with the stored requestData.
        eventHandler.retryTime++;
        HardwarePayUtil.getInstance().execute(eventHandler.mContext, 1,
                new Object[]{requestData});
        // When there is no dialog, the failure is reported with status 0005, unless isSamsungFPPay
        // is set.
        if (eventHandler.dialog == null && !isSamsungFPPay) {
            eventHandler.executeEvent("fp", BraletroActionType.Type.Bncb,
                    "{\"status\":\"0005\"}");
        }
    }
}
