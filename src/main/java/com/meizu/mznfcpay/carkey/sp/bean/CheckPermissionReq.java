/*
 * Request bean pairing a package name with a vehicle identifier, written by Gson under the JSON
 * keys "pkg" and "vin"; toString returns that JSON.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CheckPermissionReq extends IDckReq {
    @SerializedName("pkg")
    private String pkg;
    /**
     * The accessors call it vehicleIdentifier, but the JSON key stays "vin" because of the
     * annotation.
     */
    @SerializedName("vin")
    private String vin;

    /**
     * 创建一个 CheckPermissionReq
     *
     * @param packageName       包名
     * @param vehicleIdentifier 车辆标识
     * @return CheckPermissionReq
     */
    public static CheckPermissionReq create(String packageName, String vehicleIdentifier) {
        // Both arguments are stored as given; null ones stay null, and Gson leaves null fields out
        // of its output by default.
        CheckPermissionReq req = new CheckPermissionReq();
        req.setPkg(packageName);
        req.setVehicleIdentifier(vehicleIdentifier);
        return req;
    }

    public String getPkg() {
        return pkg;
    }

    public String getVehicleIdentifier() {
        return vin;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setVehicleIdentifier(String vehicleIdentifier) {
        this.vin = vehicleIdentifier;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
