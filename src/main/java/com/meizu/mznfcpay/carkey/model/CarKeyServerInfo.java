package com.meizu.mznfcpay.carkey.model;

import androidx.annotation.Keep;

/** What the car key server keeps for a car (the key's cn): its model and the car's small icon. */
@Keep
public class CarKeyServerInfo {
    private String cn;
    private String carModel;
    private String iconUrl;

    public String getCn() {
        return cn;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
