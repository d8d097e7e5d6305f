/*
 * Request bean for one key id under a vehicle brand, both given to the constructor; the vin is
 * added afterwards through a chainable setter.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

public class DckQueryReq extends IDckReq {
    public String vehicleBrand;
    public String vin;
    public String kId;

    public DckQueryReq(String vehicleBrand, String kId) {
        this.vehicleBrand = vehicleBrand;
        this.kId = kId;
    }

    public DckQueryReq setVin(String vin) {
        this.vin = vin;
        return this;
    }
}
