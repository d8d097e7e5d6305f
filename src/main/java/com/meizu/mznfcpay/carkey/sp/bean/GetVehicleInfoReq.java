/*
 * Request bean naming a vehicle by brand, OEM id and vin; create fills all three, and toString
 * returns the Gson JSON with the field names as keys.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;

public class GetVehicleInfoReq extends IDckReq {
    private String vehicleBrand;
    private String vehicleOemId;
    private String vin;

    /**
     * The arguments go brand, OEM id, vin, while the setters inside are called in a different
     * order, which has no effect on the result.
     */
    public static GetVehicleInfoReq create(String vehicleBrand, String vehicleOemId, String vin) {
        GetVehicleInfoReq req = new GetVehicleInfoReq();
        req.setVehicleBrand(vehicleBrand);
        req.setVin(vin);
        req.setVehicleOemId(vehicleOemId);
        return req;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public String getVehicleOemId() {
        return vehicleOemId;
    }

    public String getVin() {
        return vin;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
    }

    /**
     * Unlike the other setters, this one returns this so it can be chained.
     */
    public GetVehicleInfoReq setVin(String vin) {
        this.vin = vin;
        return this;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
