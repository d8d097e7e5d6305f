/*
 * Finishes a successful remote control command. On a successful status refresh it stores the
 * vehicle status as JSON on the outer RemoteCtrlCallback's key item, saves the item and notifies
 * state listeners, then answers the outer callback with a control bean built from that item.
 */
package com.meizu.mznfcpay.carkey.utils;

import com.google.gson.Gson;
import com.meizu.mznfcpay.carkey.model.CarKeyCtrlBean;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.ResultCallback;

public class VehicleStatusRefreshCallback implements ResultCallback {
    private final RemoteCtrlCallback outer;

    public VehicleStatusRefreshCallback(RemoteCtrlCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(Result result) {
        // A failed status refresh still answers the outer callback, with the last known status.
        if (result.isSuccess()) {
            UspVehicleStatus vehicleStatus = (UspVehicleStatus) result.getData();
            outer.keyItem.setVehicleStatus(new Gson().toJson(vehicleStatus, UspVehicleStatus.class));
            CarKeyUtils.updateCarKeyItem(outer.keyItem);
            CarKeyStateUtils.notifyStateChanged();
        }
        outer.callback.onSuccess(CarKeyCtrlBean.createByCarKeyItem(outer.keyItem));
    }
}
