/*
 * Turns a broadcast carrying the test action into one fake push message for the export push
 * sender, choosing its shape from the "op" string extra. Each branch builds a PushMsg with a fixed
 * code, message and type. It fills the payload either as a Gson JSON string in value or as an
 * object through setData, then sends it. An unknown or missing op falls through to the SAMPLE demo
 * message, and broadcasts with any other action are only logged.
 */
package com.meizu.mznfcpay.receiver;

import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meizu.mznfcpay.carkey.sp.bean.DCK;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicle;
import com.meizu.mznfcpay.carkey.sp.bean.VehicleConnStatus;
import com.meizu.mznfcpay.export.ExportPushSender;
import com.meizu.mznfcpay.export.digitalkey.DemoResultData;
import com.meizu.mznfcpay.push.PushMsg;

import log.Logger2;

public class TestReceiver extends BroadcastReceiver {
    @Keep
    public static class xScanResult {
        private long mTimestampNanos;
        private int mRssi;

        private xScanResult() {
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("TestReceiver", "action: " + intent.getAction());
        // May be null when the extra is absent; the equals calls below are made on the literals,
        // so a null op simply reaches the final else branch.
        String op = intent.getStringExtra("op");
        Logger2.debug("TestReceiver", "onReceive " + op);
        if ("com.meizu.mznfcpay.action.TEST".equals(intent.getAction())) {
            if ("testDKF".equals(op)) {
                PushMsg msg = new PushMsg<>();
                msg.code = "11";
                msg.message = "push_DKF_OK";
                msg.type = "DKF";
                ExportPushSender.getInstance().send(msg);
            } else if ("testDK".equals(op)) {
                PushMsg msg = new PushMsg<>();
                msg.code = "22";
                msg.message = "push_DK_OK";
                msg.type = "DK";
                DCK dck = new DCK();
                dck.flyme_uid = "$fid888";
                msg.value = new Gson().toJson(dck);
                ExportPushSender.getInstance().send(msg);
            } else if ("testConnStatus".equals(op)) {
                PushMsg msg = new PushMsg<>();
                msg.code = "22";
                msg.message = "push_Vehicle_Conn_Status_OK";
                msg.type = "VEHICLE_CONN";
                // Example: rssi 899 and timestamp 123999 go out as JSON keys mRssi and
                // mTimestampNanos and come back as a ScanResult carrying those two values.
                xScanResult tempResult = new xScanResult();
                tempResult.mRssi = 899;
                tempResult.mTimestampNanos = 123999L;
                VehicleConnStatus data = new VehicleConnStatus();
                data.setBleStatus(-1000);
                data.setBleScanResult((ScanResult) new Gson().fromJson(new Gson().toJson(tempResult), ScanResult.class));
                data.setKeyId("$keyid333");
                data.setVehicleId("#VID4444");
                msg.setData(data);
                ExportPushSender.getInstance().send(msg);
            } else if ("vehiclesChange".equals(op)) {
                PushMsg msg = new PushMsg<>();
                msg.code = "22";
                msg.message = "push_Vehicle_Change";
                msg.type = "VEHICLES_CHANGE";
                // The value becomes a JSON array of two vehicles that differ only by vin.
                UspVehicle[] vehicles = {new UspVehicle(), new UspVehicle()};
                vehicles[0].setVin("3333");
                vehicles[1].setVin("4444");
                msg.value = new Gson().toJson(vehicles);
                ExportPushSender.getInstance().send(msg);
            } else {
                PushMsg msg = new PushMsg<>();
                msg.code = "112233";
                msg.message = "push_OK";
                msg.value = new Gson().toJson(DemoResultData.fakeDemo());
                msg.type = "SAMPLE";
                ExportPushSender.getInstance().send(msg);
            }
        }
    }
}
