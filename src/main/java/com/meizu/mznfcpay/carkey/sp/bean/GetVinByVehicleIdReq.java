/*
 * Carries the four fields of a lookup that maps a vehicle id to a VIN: OEM id, vehicle id, brand
 * and model. Gson serializes each one under its annotated name. create fills them in one call
 * without checks, so null arguments stay null, and toString renders the object as a JSON string.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GetVinByVehicleIdReq extends IDckReq {
    @SerializedName("vehicleBrand")
    private String vehicleBrand;
    @SerializedName("vehicleId")
    private String vehicleId;
    @SerializedName("vehicleModel")
    private String vehicleModel;
    @SerializedName("vehicleOemId")
    private String vehicleOemId;

    /**
     * Argument order is oemId, vehicleId, brand, model, unlike GetVehicleStatusReq.create, which
     * takes brand first. All four are Strings, so swapping two of them compiles without any error.
     */
    public static GetVinByVehicleIdReq create(String oemId, String vehicleId, String brand, String model) {
        GetVinByVehicleIdReq req = new GetVinByVehicleIdReq();
        req.setVehicleOemId(oemId);
        req.setVehicleId(vehicleId);
        req.setVehicleBrand(brand);
        req.setVehicleModel(model);
        return req;
    }

    public String getVehicleBrand() {
        return this.vehicleBrand;
    }

    public String getVehicleId() {
        return this.vehicleId;
    }

    public String getVehicleModel() {
        return this.vehicleModel;
    }

    public String getVehicleOemId() {
        return this.vehicleOemId;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public void setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
