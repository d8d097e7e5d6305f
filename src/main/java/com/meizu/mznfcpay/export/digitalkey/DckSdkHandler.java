package com.meizu.mznfcpay.export.digitalkey;

import android.content.Intent;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicle;
import com.meizu.mznfcpay.export.ExportPushSender;

import log.Logger2;

/**
 * The digital-car-key side of the export SDK: what the wallet tells the car makers' apps about
 * their vehicles. A vehicle whose VIN became known is announced by the broadcast
 * ACTION_VEHICLE_UPDATED (extras: vin, vehicleBrand), which the makers' apps receive with the
 * wallet's export permission (as the export push messages, ExportPushSender).
 */
public class DckSdkHandler {
    private static final String TAG = "DckSdkHandler";
    public static final String ACTION_VEHICLE_UPDATED = "com.meizu.mznfcpay.action.DCK_VEHICLE_UPDATED";

    public static void notifyVehicleUpdated(UspVehicle vehicle) {
        if (vehicle == null) return;
        Logger2.info(TAG, "notifyVehicleUpdated " + vehicle.getVehicleBrand());
        Intent intent = new Intent(ACTION_VEHICLE_UPDATED)
                .putExtra("vin", vehicle.getVin())
                .putExtra("vehicleBrand", vehicle.getVehicleBrand());
        MeizuPayApp.getAppContext().sendBroadcast(intent, ExportPushSender.PERMISSION);
    }

    private static final DckSdkHandler INSTANCE = new DckSdkHandler();

    public static DckSdkHandler getInstance() {
        return INSTANCE;
    }

    /**
     * General-SDK requests for this side: none is named anywhere in the app (the vehicle news goes
     * out as the broadcast above), so none is supported and {@link #handle} answers "unsupported".
     */
    public static boolean isSupported(String requestAction) {
        return false;
    }

    public void handle(android.content.Context context, String requestAction, android.os.Bundle in, android.os.Bundle out,
                       com.meizu.mznfcpay.export.service.IExportServiceCallback callback) {
        DigitalKeyManager.answerUnsupported(requestAction, out, callback);
    }

    /**
     * A key was removed from the phone: the makers' apps hear it as vehicle news (with the
     * vehicle's VIN and brand when known), so they read the keys again.
     */
    public static void removeDigitalKey(UspVehicle vehicle) {
        Logger2.info(TAG, "removeDigitalKey");
        MeizuPayApp.getAppContext().sendBroadcast(new Intent(ACTION_VEHICLE_UPDATED)
                .putExtra("vin", vehicle == null ? null : vehicle.getVin())
                .putExtra("vehicleBrand", vehicle == null ? null : vehicle.getVehicleBrand()), ExportPushSender.PERMISSION);
    }
}
