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

        /**
         * The constructor is private, but TestReceiver can still reach it and builds the object
         * directly.
         */
        private xScanResult() {
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("TestReceiver", "action: " + intent.getAction());
        // A missing op is null and, like any unknown op, falls through to the SAMPLE push.
        String op = intent.getStringExtra("op");
        Logger2.debug("TestReceiver", "onReceive " + op);
        // Any other action is logged and otherwise ignored.
        if ("com.meizu.mznfcpay.action.TEST".equals(intent.getAction())) {
            if ("testDKF".equals(op)) {
                PushMsg m = new PushMsg<>();
                m.code = "11";
                m.message = "push_DKF_OK";
                m.type = "DKF";
                ExportPushSender.getInstance().send(m);
            } else if ("testDK".equals(op)) {
                PushMsg m2 = new PushMsg<>();
                m2.code = "22";
                m2.message = "push_DK_OK";
                m2.type = "DK";
                DCK dck = new DCK();
                dck.flyme_uid = "$fid888";
                m2.value = new Gson().toJson(dck);
                ExportPushSender.getInstance().send(m2);
            } else if ("testConnStatus".equals(op)) {
                PushMsg m3 = new PushMsg<>();
                m3.code = "22";
                m3.message = "push_Vehicle_Conn_Status_OK";
                m3.type = "VEHICLE_CONN";
                xScanResult tempResult = new xScanResult();
                tempResult.mRssi = 899;
                tempResult.mTimestampNanos = 123999L;
                VehicleConnStatus data = new VehicleConnStatus();
                data.setBleStatus(-1000);
                // Only fields whose names match between xScanResult and ScanResult carry over. The
                // rest of the ScanResult is left as Gson constructs it.
                data.setBleScanResult((ScanResult) new Gson().fromJson(new Gson().toJson(tempResult), ScanResult.class));
                data.setKeyId("$keyid333");
                data.setVehicleId("#VID4444");
                m3.setData(data);
                ExportPushSender.getInstance().send(m3);
            } else if ("vehiclesChange".equals(op)) {
                PushMsg m4 = new PushMsg<>();
                m4.code = "22";
                m4.message = "push_Vehicle_Change";
                m4.type = "VEHICLES_CHANGE";
                // Two vehicles go out as a JSON array in value, not through setData.
                UspVehicle[] mV = {new UspVehicle(), new UspVehicle()};
                mV[0].setVin("3333");
                mV[1].setVin("4444");
                m4.value = new Gson().toJson(mV);
                ExportPushSender.getInstance().send(m4);
            } else {
                PushMsg m5 = new PushMsg<>();
                m5.code = "112233";
                m5.message = "push_OK";
                m5.value = new Gson().toJson(DemoResultData.fakeDemo());
                m5.type = "SAMPLE";
                ExportPushSender.getInstance().send(m5);
            }
        }
    }
}
