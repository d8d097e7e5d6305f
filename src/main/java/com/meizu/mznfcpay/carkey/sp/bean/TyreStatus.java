/*
 * Holds the tyre readings for four wheels (driver and passenger side, front and rear) as strings,
 * with a pre-warning value and a status value per wheel. Getters and setters only store and return
 * what they are given. getWaringMessage turns a numeric code string into a message through the
 * Activity's string resources. toString renders the current field values as JSON with Gson.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import android.app.Activity;

import com.google.gson.Gson;
import com.meizu.mznfcpay.R;

public class TyreStatus {

    /**
     * All eight fields start as null and are set only through the setters; no value is parsed or
     * range-checked when stored.
     */
    private String tyrePreWarningDriver;
    private String tyrePreWarningDriverRear;
    private String tyrePreWarningPassenger;
    private String tyrePreWarningPassengerRear;
    private String tyreStatusDriver;
    private String tyreStatusDriverRear;
    private String tyreStatusPassenger;
    private String tyreStatusPassengerRear;

    public String getTyrePreWarningDriver() {
        return tyrePreWarningDriver;
    }

    public String getTyrePreWarningDriverRear() {
        return tyrePreWarningDriverRear;
    }

    public String getTyrePreWarningPassenger() {
        return tyrePreWarningPassenger;
    }

    public String getTyrePreWarningPassengerRear() {
        return tyrePreWarningPassengerRear;
    }

    public String getTyreStatusDriver() {
        return tyreStatusDriver;
    }

    public String getTyreStatusDriverRear() {
        return tyreStatusDriverRear;
    }

    public String getTyreStatusPassenger() {
        return tyreStatusPassenger;
    }

    public String getTyreStatusPassengerRear() {
        return tyreStatusPassengerRear;
    }

    // Maps a tyre warning code to its localized string resource; unknown codes give "".
    public String getWaringMessage(Activity activity, String warningCode) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric input, so
        // callers must pass a digit string. Leading zeros are accepted: "03" parses to 3 and
        // selects the fast-leak text. Codes 5, 6 and anything above 7 reach the default branch.
        switch (Integer.parseInt(warningCode)) {
            case 1:
                return activity.getString(R.string.carkey_tyre_high_pressure);
            case 2:
                return activity.getString(R.string.carkey_tyre_low_pressure);
            case 3:
                return activity.getString(R.string.carkey_tyre_fast_leak);
            case 4:
                return activity.getString(R.string.carkey_tyre_sensor_fault);
            case 7:
                return activity.getString(R.string.carkey_level_full);
            default:
                return "";
        }
    }

    public void setTyrePreWarningDriver(String tyrePreWarningDriver) {
        this.tyrePreWarningDriver = tyrePreWarningDriver;
    }

    public void setTyrePreWarningDriverRear(String tyrePreWarningDriverRear) {
        this.tyrePreWarningDriverRear = tyrePreWarningDriverRear;
    }

    public void setTyrePreWarningPassenger(String tyrePreWarningPassenger) {
        this.tyrePreWarningPassenger = tyrePreWarningPassenger;
    }

    public void setTyrePreWarningPassengerRear(String tyrePreWarningPassengerRear) {
        this.tyrePreWarningPassengerRear = tyrePreWarningPassengerRear;
    }

    public void setTyreStatusDriver(String tyreStatusDriver) {
        this.tyreStatusDriver = tyreStatusDriver;
    }

    public void setTyreStatusDriverRear(String tyreStatusDriverRear) {
        this.tyreStatusDriverRear = tyreStatusDriverRear;
    }

    public void setTyreStatusPassenger(String tyreStatusPassenger) {
        this.tyreStatusPassenger = tyreStatusPassenger;
    }

    public void setTyreStatusPassengerRear(String tyreStatusPassengerRear) {
        this.tyreStatusPassengerRear = tyreStatusPassengerRear;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call. By Gson's default, fields still null are omitted, so
        // an instance with nothing set prints "{}".
        return new Gson().toJson(this);
    }
}
