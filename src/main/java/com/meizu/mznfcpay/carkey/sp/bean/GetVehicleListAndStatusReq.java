/*
 * Request bean asking for a brand's vehicle list together with status data, written by Gson under
 * keys fixed by the annotations. create sets only the brand; the OEM id and the data type list are
 * set separately and stay null otherwise, and Gson leaves null fields out by default. toString
 * returns that JSON.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVehicleListAndStatusReq extends IDckReq {
    @SerializedName("vehicleBrand")
    private String vehicleBrand;
    @SerializedName("vehicleOemId")
    private String vehicleOemId;
    @SerializedName("dataTypeList")
    private List<String> dataTypeList;

    /**
     * create instance
     *
     * @param vehicleBrand 车辆品牌
     * @return GetVehicleListAndStatusReq
     */
    public static GetVehicleListAndStatusReq create(String vehicleBrand) {
        // Only the brand is filled here; callers that need an OEM id or data types must set them
        // afterwards.
        GetVehicleListAndStatusReq req = new GetVehicleListAndStatusReq();
        req.setVehicleBrand(vehicleBrand);
        return req;
    }

    public List<String> getDataTypeList() {
        return dataTypeList;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public String getVehicleOemId() {
        return vehicleOemId;
    }

    /**
     * The caller's list is stored as is, so changes made to it later show up in this request.
     */
    public void setDataTypeList(List<String> dataTypeList) {
        this.dataTypeList = dataTypeList;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public void setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
