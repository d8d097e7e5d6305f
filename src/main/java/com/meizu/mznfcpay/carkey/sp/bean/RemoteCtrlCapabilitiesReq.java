/*
 * Builds a request for the remote-control functions a vehicle supports, identified by brand, OEM
 * id and VIN. create fills the three fields without checks. @Keep keeps the class from being
 * renamed or stripped, and Gson writes each field under its annotated name when toString builds
 * the JSON.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

@Keep
public class RemoteCtrlCapabilitiesReq extends IDckReq {
    @SerializedName("vehicleBrand")
    private String vehicleBrand;
    @SerializedName("vehicleOemId")
    private String vehicleOemId;
    @SerializedName("vin")
    private String vin;

    /**
     * Argument order is brand, oemId, vin, the same as GetVehicleStatusReq.create.
     */
    public static RemoteCtrlCapabilitiesReq create(String brand, String oemId, String vin) {
        RemoteCtrlCapabilitiesReq req = new RemoteCtrlCapabilitiesReq();
        req.setVehicleBrand(brand);
        req.setVin(vin);
        req.setVehicleOemId(oemId);
        return req;
    }

    public String getVehicleBrand() {
        return this.vehicleBrand;
    }

    public String getVehicleOemId() {
        return this.vehicleOemId;
    }

    public String getVin() {
        return this.vin;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
