/*
 * Response bean for one vehicle's details, filled by Gson. The code, name and colour fields are
 * read from JSON keys that differ from their Java names, vehicleModeCode, vehicleModeName and
 * vehicleModeColor, while the other fields use their own names. Only the name and series name can
 * be changed afterwards, through setters that return this.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.annotations.SerializedName;

public class GetVehicleInfoResp {
    /**
     * The JSON key comes from the annotation, so renaming the Java field does not change which key
     * fills it.
     */
    @SerializedName("vehicleModeCode")
    private String vehicleCode;

    @SerializedName("vehicleModeName")
    private String vehicleName;

    @SerializedName("vehicleModeColor")
    private String vehicleColor;

    /**
     * No annotation, so the JSON key is the field name itself and changes if the field is renamed.
     */
    private String defaultVehicleState;
    private String vin;
    private String vehicleEnergyType;
    private String vehicleNumber;
    private String vehicleSeriesCode;

    /**
     * The annotation repeats the field name, which keeps the JSON key fixed even if the field is
     * renamed.
     */
    @SerializedName("vehicleSeriesName")
    private String vehicleSeriesName;

    public String getDefaultVehicleState() {
        return defaultVehicleState;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getVehicleEnergyType() {
        return vehicleEnergyType;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleSeriesCode() {return vehicleSeriesCode;}

    public String getVehicleSeriesName(){return vehicleSeriesName;}

    public String getVin() {
        return vin;
    }

    /**
     * Returns this so the two setters can be chained.
     */
    public GetVehicleInfoResp setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
        return this;
    }

    public GetVehicleInfoResp setVehicleSeriesName(String vehicleSeriesName) {
        this.vehicleSeriesName = vehicleSeriesName;
        return this;
    }
}
