/*
 * Handles the local broadcast that carries a bracelet authentication result and turns it into
 * dialog feedback and follow-up events on the shared BraletroEventHandler. The receiver reads the
 * handler's dialog and may also dismiss it and set it to null, so the handler and its receivers
 * share that dialog as mutable state. On failure it sends a Bncb event with a tip. On success it
 * sends Bncb status 0003 and then posts a delayed MspMessage carrying the bracelet data. Both
 * outcomes of the authenticate action unregister the receiver from LocalBroadcastManager, so one
 * registration handles one result.
 */
package com.alipay.android.app.flybird.ui.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alipay.android.app.base.message.MsgSubject;
import com.alipay.android.app.base.message.MspMessage;
import com.alipay.android.app.flybird.ui.window.FlybirdIFormShower;
import com.alipay.android.app.json.JSONObject;
import com.alipay.android.app.plugin.manager.PhonecashierMspEngine;
import com.alipay.android.app.statistic.StatisticManager;
import com.alipay.android.app.util.JsonUtils;
import com.alipay.android.app.util.LogUtils;
import com.alipay.android.app.util.ResUtils;

/**
 * 接受手环返回的广播并进行处理
 */
class BraceletResultReceiver extends BroadcastReceiver {

    /**
     * Forwarded as wearable_fwd in the posted extra info only when it is non-null.
     */
    final String wearableFwd;
    /**
     * Together with the handler's isNewMode, this keeps the dialog open on success instead of
     * showing the success text and dismissing it.
     */
    final boolean isNativeValidate;
    final FlybirdIFormShower currentFormShower;
    /**
     * Must hold at least four entries: index 3 names the key for the bracelet data, and index 1
     * becomes the name in the message body.
     */
    final String[] actionParams;
    /**
     * Optional extra fields merged into the posted info; when it is null, postExtraInfo is sent
     * alone.
     */
    final JSONObject paramJo;
    final BraletroEventHandler eventHandler;

    BraceletResultReceiver(BraletroEventHandler handler, boolean isNativeValidate, FlybirdIFormShower currentFormShower,
                           String[] actionParams,  String wearableFwd, JSONObject paramJo) {
        this.eventHandler = handler;
        this.isNativeValidate = isNativeValidate;
        this.currentFormShower = currentFormShower;
        this.actionParams = actionParams;
        this.wearableFwd = wearableFwd;
        this.paramJo = paramJo;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The result extra is parsed as JSON before the action is checked, so it is read for every
        // action delivered here.
        JSONObject blResultJo = new JSONObject(intent.getStringExtra("result"));
        // Any other action falls through with nothing done and leaves the receiver registered.
        if (TextUtils.equals(action, "bracelet_authenticate_result")) {

            int result = blResultJo.optInt("result");

            Resources resources = PhonecashierMspEngine.getInstance().getResources(null);
            
            LogUtils.record(1, "phonecashiermsp#bracelet", "BraletroEventHandler.blReceiver.onReceive",
                        "手环校验广播结果:" + result);
            StatisticManager.recordEvent("bl", "BlPayTotal", "result:" + result);
            
            // Every code other than 100 is treated as a failure.
            if (100 != result) {
                // The dialog is dismissed at once (delay 0) and cleared, so later callbacks see no
                // dialog; the code is appended in brackets, for example "...[113]".
                if (eventHandler.dialog != null) {
                    eventHandler.dialog.showFailure();
                    eventHandler.dialog
                            .showMessage(
                                    resources.getString(ResUtils
                                            .getStringId("braletro_bl_val_failed")) + "[" + result + "]",
                                    0,
                                    Color.RED);
                    eventHandler.dialog.dismiss(0);
                    eventHandler.dialog = null;
                }
                String resultStr = resources.getString(ResUtils
                        .getStringId("alipay_msp_bl_verify_error"));
                // The default text is the generic verify-error resource; 113 and 123 each swap in
                // their own resource string, which statusWithTip then pairs with status 0005.
                if (result == 113) {
                    resultStr = resources.getString(ResUtils
                            .getStringId("alipay_msp_bl_timeout"));
                } else if (result == 123) {//蓝牙不可用
                    resultStr = resources.getString(ResUtils
                            .getStringId("alipay_msp_bl_bt_shutdown"));
                }
                eventHandler
                        .executeEvent(
                                "bl",
                                BraletroActionType.Type.Bncb,
                                BraletroEventHandler.statusWithTip(
                                        "0005", resultStr));
                // Unregistering comes before the 125 statistic, so that extra event is the last
                // step of the failure path.
                LocalBroadcastManager.getInstance(eventHandler.mContext).unregisterReceiver(BraceletResultReceiver.this);
                //增加曝光日志，蓝牙配对信息中蓝牙MAC地址为空导致的验证失败需要单独统计
                if (result == 125) {//手环内部验证失败，Mac地址为空
                    StatisticManager.recordEvent("bl", "BlPayFailed_NoBluetoothMac", "result:" + result);
                }
            } else {
                if (eventHandler.dialog != null) {
                    eventHandler.dialog.showSuccess();
                    
                    // In this case the dialog is neither dismissed nor cleared, so whatever
                    // handles the 0003 event finds it still set.
                    if (eventHandler.isNewMode && isNativeValidate) {
                    	eventHandler
                        .executeEvent(
                                "bl",
                                BraletroActionType.Type.Bncb,
                                "{\"status\":\"0003\"}");
                    } else {
                        eventHandler.dialog.showMessage(
                                resources.getString(ResUtils
                                        .getStringId("braletro_sd_val_success")),
                                0, Color.BLACK);
                        // This 1200 ms delay matches the delay of the message posted below.
                        eventHandler.dialog.dismiss(1200);
                        eventHandler.dialog = null;
                    }
                } else {
                    // When there is no dialog, the form is masked instead.
                    if (currentFormShower != null) {
                        currentFormShower.addMaskView();
                    }
                    eventHandler
                    .executeEvent(
                            "bl",
                            BraletroActionType.Type.Bncb,
                            "{\"status\":\"0003\"}");
                }
                StatisticManager.recordEvent("bl", "BlPaySuccess", "result:" + result);
                com.alipay.android.app.json.JSONObject postExtraInfo = new com.alipay.android.app.json.JSONObject();
                // The bracelet payload goes under the key named by actionParams[3].
                postExtraInfo.put(actionParams[3], blResultJo.optString("data"));
                if (wearableFwd != null) {
                    postExtraInfo.put("wearable_fwd", wearableFwd);
                }
                JSONObject body = new JSONObject();
                body.put("name", actionParams[1]);

                MspMessage msg = new MspMessage();
                msg.bizId = eventHandler.mBizId;
                // obj is a two-element array: first the serialized extra info, merged with paramJo
                // when that is present, then the body naming actionParams[1].
                msg.obj = new String[] {
                        paramJo != null ? JsonUtils.merge(postExtraInfo, paramJo)
                                .toString() : postExtraInfo.toString(),
                        body.toString() };
                msg.type = 11;
                msg.what = 2003;
                // Posted 1200 ms later, the same delay used when the success dialog is dismissed.
                MsgSubject.getInstance().notifyMessageDelayed(msg, 1200);
                LocalBroadcastManager.getInstance(eventHandler.mContext).unregisterReceiver(
                        BraceletResultReceiver.this);
            }
        }

    }

}
