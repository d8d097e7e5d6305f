/*
 * Builds a request that grants or revokes a permission for a package name on one vehicle. create
 * sets the package, the VIN and the grant flag, and toString returns the Gson JSON.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SetPermissionReq extends IDckReq {
    @SerializedName("grant")
    private boolean grant;
    @SerializedName("pkg")
    private String pkg;
    @SerializedName("vin")
    private String vin;

    public static SetPermissionReq create(String pkg, String vin, boolean grant) {
        SetPermissionReq req = new SetPermissionReq();
        req.setPkg(pkg);
        req.setVehicleIdentifier(vin);
        req.setGrant(grant);
        return req;
    }

    public String getPkg() {
        return this.pkg;
    }

    /**
     * The accessor names say vehicle identifier, but they read and write the field serialized as
     * "vin".
     */
    public String getVehicleIdentifier() {
        return this.vin;
    }

    public boolean isGrant() {
        return this.grant;
    }

    public void setGrant(boolean grant) {
        this.grant = grant;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setVehicleIdentifier(String vin) {
        this.vin = vin;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
