/*
 * Plain data record describing one bound vehicle and its key. Each setter returns the same
 * instance so calls can be chained. The fields have package-level access, so classes in the same
 * package can read or change them without going through the accessors.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

public class UspVehicle {

    /**
     * Until set, bindTime and remoteController hold 0 and the String fields hold null; the getters
     * return these defaults unchanged.
     */
    long bindTime;
    String keyName;
    String keyType;
    int remoteController;
    String vehicleBrand;
    String vehicleId;
    String vehicleModel;
    String vehicleOemId;
    String vin;

    public long getBindTime() {
        return this.bindTime;
    }

    public String getKeyName() {
        return this.keyName;
    }

    public String getKeyType() {
        return this.keyType;
    }

    public int getRemoteController() {
        return this.remoteController;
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

    public String getVin() {
        return this.vin;
    }

    /**
     * Returning this lets setters chain: new UspVehicle().setVin(v).setKeyName(n) produces one
     * object with both fields set. The same style holds for every setter below.
     */
    public UspVehicle setBindTime(long bindTime) {
        this.bindTime = bindTime;
        return this;
    }

    public UspVehicle setKeyName(String keyName) {
        this.keyName = keyName;
        return this;
    }

    public UspVehicle setKeyType(String keyType) {
        this.keyType = keyType;
        return this;
    }

    public UspVehicle setRemoteController(int remoteController) {
        this.remoteController = remoteController;
        return this;
    }

    public UspVehicle setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
        return this;
    }

    public UspVehicle setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
        return this;
    }

    public UspVehicle setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
        return this;
    }

    public UspVehicle setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
        return this;
    }

    public UspVehicle setVin(String vin) {
        this.vin = vin;
        return this;
    }
}
