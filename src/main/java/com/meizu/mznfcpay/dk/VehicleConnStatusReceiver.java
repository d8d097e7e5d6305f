/*
 * Converts CCC digital key BLE and UWB broadcasts into a VehicleConnStatus and forwards it as a
 * "VEHICLE_CONN" push message through ExportPushSender. The key id and vehicle id are read from
 * every intent. Each recognized action fills in one status field, and unknown actions are dropped
 * before anything is sent.
 */
package com.meizu.mznfcpay.dk;

import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.mznfcpay.carkey.sp.bean.VehicleConnStatus;
import com.meizu.mznfcpay.carkey.utils.CarKeyStateUtils;
import com.meizu.mznfcpay.export.ExportPushSender;
import com.meizu.mznfcpay.push.PushMsg;

import log.Logger2;

public class VehicleConnStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        VehicleConnStatus connStatus = new VehicleConnStatus();
        // Both ids are read before the action check, so they are set for every forwarded status,
        // even when the extras are absent and the ids are null.
        connStatus.setKeyId(intent.getStringExtra(
                "org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_ID"));
        connStatus.setVehicleId(intent.getStringExtra("org.carconnectivity.android.digitalkey.extra.EXTRA_DIGITAL_KEY_VEHICLE_ID"));
        PushMsg<VehicleConnStatus> pushMsg = new PushMsg<>();
        if ("com.meizu.intent.action.CCC_BLE_SCAN_RESULT_RECEIVED".equals(action)) {
            // Scan results carry the fixed BLE status -1000 together with the ScanResult itself.
            connStatus.setBleStatus(-1000);
            connStatus.setBleScanResult((ScanResult) intent.getParcelableExtra("com.meizu.intent.extra.EXTRA_CCC_BLE_SCAN_RESULT"));
        } else if ("com.meizu.intent.action.CCC_BLE_CONNECTION_CHANGED".equals(action)) {
            // A missing connection extra yields -1, and the change is also reported to
            // CarKeyStateUtils.
            connStatus.setBleStatus(intent.getIntExtra("com.meizu.intent.extra.EXTRA_CCC_BLE_CONNECTION_STATUS", -1));
            CarKeyStateUtils.notifyBleConnectionChanged();
        } else if ("com.meizu.intent.action.CCC_UWB_RANGING_CHANGED".equals(action)) {
            // The UWB flag is encoded as 1 for ranging and 2 for not ranging, and a missing extra
            // counts as not ranging.
            connStatus.setUwbStatus(intent.getBooleanExtra("com.meizu.intent.extra.EXTRA_CCC_UWB_RANGING_STATUS", false)
                    ? 1 : 2);
        } else {
            Logger2.debug("VehicleConnStatusReceiver", "onReceive, skip action " + action);
            return;
        }
        if (Logger2.DEBUG) {
            Logger2.debug("VehicleConnStatusReceiver", "onReceive, action " + action + " connStatus: " + connStatus);
        }
        pushMsg.setType("VEHICLE_CONN");
        pushMsg.setData(connStatus);
        // Only IllegalStateException from the sender is caught and logged, so that failure does
        // not crash the receiver. Other exceptions propagate.
        try {
            ExportPushSender.getInstance().send(pushMsg);
        } catch (IllegalStateException e) {
            Logger2.warn("VehicleConnStatusReceiver", "sendPushMsgToExportApp exception" + e);
            e.printStackTrace();
        }
    }
}
