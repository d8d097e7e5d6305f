/*
 * Builds a token authorization request that pairs an OEM id with a code. create sets both without
 * checks, Gson writes them as "vehicleOemId" and "code", and toString returns that JSON.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OemAccountTokenAuthReq extends IDckReq {
    @SerializedName("code")
    private String code;
    @SerializedName("vehicleOemId")
    private String vehicleOemId;

    /**
     * Argument order is oemId then code; both are plain Strings, so the compiler will not catch a
     * swap.
     */
    public static OemAccountTokenAuthReq create(String oemId, String code) {
        OemAccountTokenAuthReq req = new OemAccountTokenAuthReq();
        req.setVehicleOemId(oemId);
        req.setCode(code);
        return req;
    }

    public String getCode() {
        return this.code;
    }

    public String getVehicleOemId() {
        return this.vehicleOemId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
