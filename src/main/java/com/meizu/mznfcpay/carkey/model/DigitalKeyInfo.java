package com.meizu.mznfcpay.carkey.model;

import androidx.annotation.Keep;

/**
 * A CCC digital key as the car key server keeps it for the account (the sync's cloud list): the
 * key's id on the framework, its car, the name the user gave it, its function area and which car
 * functions it opened to outside apps.
 */
@Keep
public class DigitalKeyInfo {
    /**
     * These fields have no initial values: one never filled stays 0, false or null.
     */
    private String digitalKeyId;
    private int brandId;
    private String vehicleOemId;
    private String vehicleId;
    private String vin;
    private String carModel;
    private String vehicleColor;
    private String nickname;
    private int functionArea;
    private boolean owner;
    /**
     * May be null, so read its flags only after a null check.
     */
    private ExternalAuthStatus externalAuthStatus;

    public String getDigitalKeyId() {
        return digitalKeyId;
    }

    public int getBrandId() {
        return brandId;
    }

    public String getVehicleOemId() {
        return vehicleOemId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVin() {
        return vin;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getNickname() {
        return nickname;
    }

    public int getFunctionArea() {
        return functionArea;
    }

    public boolean isOwner() {
        return owner;
    }

    public ExternalAuthStatus getExternalAuthStatus() {
        return externalAuthStatus;
    }
}
