/*
 * Holds four fluid and fuel level readings as strings and turns a numeric level string into a
 * localized label. getStatusLevel parses the string as an int and matches it against the level
 * constants, returning the label for 0 to 4 and for 7, and an empty string for any other number.
 * toString gives the Gson JSON of the four fields.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import android.app.Activity;

import com.google.gson.Gson;
import com.meizu.mznfcpay.R;

/**
 * 车辆发动机状态
 */

public class EngineStatus {

    /**
     * Each level is kept as text and has to be a plain integer string for getStatusLevel to parse
     * it.
     */
    private String brakeFluidLevelStatus;//刹车油液位
    private String engineCoolantLevelStatus;//发动机液位状态
    private String fuelEnLevel;//发动机油粮
    private String washerFluidLevelStatus;//前后窗液位

    /**
     * The levels jump from 4 to 7, so 5 and 6 have no label.
     */
    public static final int LEVEL_STATUS_LACK = 0;
    public static final int LEVEL_STATUS_SHORT = 1;
    public static final int LEVEL_STATUS_MID = 2;
    public static final int LEVEL_STATUS_SUFFICIENT = 3;
    public static final int LEVEL_STATUS_HIGH = 4;
    public static final int LEVEL_STATUS_FULL = 7;

    public String getBrakeFluidLevelStatus() {
        return brakeFluidLevelStatus;
    }

    public String getEngineCoolantLevelStatus() {
        return engineCoolantLevelStatus;
    }

    public String getFuelEnLevel() {
        return fuelEnLevel;
    }

    /**
     * For example, "3" gives the sufficient label and "5" gives an empty string. A null, blank,
     * spaced or non-numeric string makes Integer.parseInt throw NumberFormatException. The
     * Activity is used only to look up the strings.
     */
    public String getStatusLevel(Activity context, String type) {
        // This empty string is returned when no case matches.
        String result = "";
        switch (Integer.parseInt(type)){
            case LEVEL_STATUS_LACK:result=  context.getString(R.string.carkey_level_lack); break;
            case LEVEL_STATUS_SHORT:result=  context.getString(R.string.carkey_level_short);break;
            case LEVEL_STATUS_MID:result=  context.getString(R.string.carkey_level_mid);break;
            case LEVEL_STATUS_SUFFICIENT:result =  context.getString(R.string.carkey_level_sufficient); break;
            case LEVEL_STATUS_HIGH:result= context.getString(R.string.carkey_level_high); break;
            case LEVEL_STATUS_FULL:result= context.getString(R.string.carkey_level_full); break;
        }
        return result;

    }

    public String getWasherFluidLevelStatus() {
        return washerFluidLevelStatus;
    }

    public void setBrakeFluidLevelStatus(String brakeFluidLevelStatus) {
        this.brakeFluidLevelStatus = brakeFluidLevelStatus;
    }

    public void setEngineCoolantLevelStatus(String engineCoolantLevelStatus) {
        this.engineCoolantLevelStatus = engineCoolantLevelStatus;
    }

    public void setFuelEnLevel(String fuelEnLevel) {
        this.fuelEnLevel = fuelEnLevel;
    }

    public void setWasherFluidLevelStatus(String washerFluidLevelStatus) {
        this.washerFluidLevelStatus = washerFluidLevelStatus;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
