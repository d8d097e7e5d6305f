/*
 * Holds service and maintenance readings of a vehicle, all kept as strings, and maps a numeric
 * status code to a localized label. The fields have no SerializedName annotations, so Gson matches
 * JSON keys to the field names exactly as written. getStatusLevel reads a string resource through
 * the given Activity and does not touch the object's fields, so any status string can be passed
 * in.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import android.app.Activity;

import com.google.gson.Gson;
import com.meizu.mznfcpay.R;

public class MaintainStatus {
    private String daysToService;
    private String distanceToService;
    private String engineHrsToService;
    private String engineOilLevelStatus;
    private String serviceWarningStatus;
    private String serviceWarningTrigger;

    public String getDaysToService() {
        return this.daysToService;
    }

    public String getDistanceToService() {
        return this.distanceToService;
    }

    public String getEngineHrsToService() {
        return this.engineHrsToService;
    }

    public String getEngineOilLevelStatus() {
        return this.engineOilLevelStatus;
    }

    public String getServiceWarningStatus() {
        return this.serviceWarningStatus;
    }

    public String getServiceWarningTrigger() {
        return this.serviceWarningTrigger;
    }

    /**
     * Parses status as a decimal int and picks a string resource for 0 to 4 and for 7; any other
     * number, such as 5 or 8, gives an empty string. A null, empty or non-numeric status makes
     * Integer.parseInt throw NumberFormatException, so callers must check it first. Example: "3"
     * yields the text of carkey_maintain_status_three.
     */
    public String getStatusLevel(Activity activity, String status) {
        switch (Integer.parseInt(status)) {
            case 0:
                return activity.getString(R.string.carkey_maintain_status_zero);
            case 1:
                return activity.getString(R.string.carkey_maintain_status_one);
            case 2:
                return activity.getString(R.string.carkey_maintain_status_two);
            case 3:
                return activity.getString(R.string.carkey_maintain_status_three);
            case 4:
                return activity.getString(R.string.carkey_maintain_status_four);
            case 7:
                return activity.getString(R.string.carkey_maintain_status_seven);
            default:
                return "";
        }
    }

    public void setDaysToService(String daysToService) {
        this.daysToService = daysToService;
    }

    public void setDistanceToService(String distanceToService) {
        this.distanceToService = distanceToService;
    }

    public void setEngineHrsToService(String engineHrsToService) {
        this.engineHrsToService = engineHrsToService;
    }

    public void setEngineOilLevelStatus(String engineOilLevelStatus) {
        this.engineOilLevelStatus = engineOilLevelStatus;
    }

    public void setServiceWarningStatus(String serviceWarningStatus) {
        this.serviceWarningStatus = serviceWarningStatus;
    }

    public void setServiceWarningTrigger(String serviceWarningTrigger) {
        this.serviceWarningTrigger = serviceWarningTrigger;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
