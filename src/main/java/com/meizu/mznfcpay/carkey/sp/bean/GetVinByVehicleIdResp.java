/*
 * Holds the reply to a vehicle-id lookup: Gson fills vehicleBrand, vehicleId and vin from the JSON
 * keys named in the annotations, and toString turns the object back into JSON. Any field absent
 * from the reply stays null.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GetVinByVehicleIdResp {
    @SerializedName("vehicleBrand")
    private String vehicleBrand;
    @SerializedName("vehicleId")
    private String vehicleId;
    @SerializedName("vin")
    private String vin;

    public String getVehicleBrand() {
        return this.vehicleBrand;
    }

    public String getVehicleId() {
        return this.vehicleId;
    }

    public String getVin() {
        return this.vin;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
