/*
 * Request bean with a vehicle brand, required by the constructor, and an optional vin added
 * through a chainable setter.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

public class DckListReq extends IDckReq {
    public String vehicleBrand;
    public String vin;

    public DckListReq(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public DckListReq setVin(String vin) {
        this.vin = vin;
        return this;
    }
}
