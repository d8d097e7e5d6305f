/*
 * Builds the request body for a vehicle status query. create fills a new instance with a brand,
 * OEM id and VIN, and asks for every data type through a one-element list holding "all". It also
 * sets the inherited data request mode to "force". Gson writes each field under the name in its
 * SerializedName annotation, and toString returns that JSON.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetVehicleStatusReq extends IDckReq {
    @SerializedName("dataTypeList")
    private List<String> dataTypeList;
    @SerializedName("vehicleBrand")
    private String vehicleBrand;
    @SerializedName("vehicleOemId")
    private String vehicleOemId;
    @SerializedName("vin")
    private String vin;

    /**
     * create stores every argument as given without checks, so a null brand, OEM id or VIN stays
     * null in the request.
     */
    public static GetVehicleStatusReq create(String brand, String oemId, String vin) {
        GetVehicleStatusReq req = new GetVehicleStatusReq();
        req.setDataReqMode("force");
        ArrayList<String> dataTypes = new ArrayList<>();
        // The list carries one entry, "all", instead of naming data types one by one.
        dataTypes.add("all");
        req.setDataTypeList(dataTypes);
        req.setVehicleBrand(brand);
        req.setVin(vin);
        req.setVehicleOemId(oemId);
        return req;
    }

    public List<String> getDataTypeList() {
        return this.dataTypeList;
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

    public void setDataTypeList(List<String> dataTypeList) {
        this.dataTypeList = dataTypeList;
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
