/*
 * Request bean asking for a brand's vehicle list, the same shape as GetVehicleListAndStatusReq,
 * with JSON keys fixed by the annotations. create sets only the brand, leaving the OEM id and data
 * type list null unless set, and toString returns the Gson JSON of the request.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取车辆列表
 */

public class GetVehicleListReq extends IDckReq {
    @SerializedName("vehicleBrand")
    private String vehicleBrand;
    @SerializedName("vehicleOemId")
    private String vehicleOemId;
    @SerializedName("dataTypeList")
    private List<String> dataTypeList;

    /**
     * Other fields stay null, and Gson leaves them out of the JSON by default.
     */
    public static GetVehicleListReq create(String vehicleBrand) {
        GetVehicleListReq listReq = new GetVehicleListReq();
        listReq.setVehicleBrand(vehicleBrand);
        return listReq;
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
     * The list reference is kept, not copied, so later edits to it change the request.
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
