/*
 * Stand-in for the Alipay "inside" SDK model com.alipay.android.phone.inside.commonbiz.ids.model.LocationInfo (not served
 * by any registry): the last location the host app passed in.
 */
package com.alipay.android.phone.inside.commonbiz.ids.model;

public class LocationInfo {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float accuracy;
    private final long time;

    public LocationInfo(double latitude, double longitude, double altitude, float accuracy, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.accuracy = accuracy;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getTime() {
        return time;
    }
}
