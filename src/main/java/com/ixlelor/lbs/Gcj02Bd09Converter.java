/*
 * Converts a coordinate pair between GCJ-02 and BD-09 with plain arithmetic, returning a new array
 * ordered longitude, then latitude; bd09ToGcj02 undoes the steps of gcj02ToBd09 in reverse, so a
 * round trip gives back approximately, not exactly, the input.
 */
package com.ixlelor.lbs;

/**
 * 国密坐标（火星坐标）（GCJ-02）与百度坐标（BD-09）的坐标转换
 */
public class Gcj02Bd09Converter {

    private static final double X_PI = 52.35987755982988;

    //国密坐标（火星坐标）（GCJ-02）转 百度坐标 （BD-09）
    public static double[] gcj02ToBd09(final double gcjLongitude, final double gcjLatitude) {
        // Treats the pair as a point, takes its distance z and angle theta from the origin, nudges
        // both by small sine and cosine terms, then converts back and adds fixed offsets.
        double z = Math.sqrt(gcjLongitude * gcjLongitude + gcjLatitude * gcjLatitude) + 0.00002 * Math.sin(gcjLatitude * X_PI);
        double theta = Math.atan2(gcjLatitude, gcjLongitude) + 0.000003 * Math.cos(gcjLongitude * X_PI);
        final double bdLongitude = z * Math.cos(theta) + 0.0065;
        final double bdLatitude = z * Math.sin(theta) + 0.006;
        return new double[]{bdLongitude, bdLatitude};
    }

    //百度坐标 （BD-09）转 国密坐标（火星坐标）（GCJ-02）
    public static double[] bd09ToGcj02(final double bdLongitude, final double bdLatitude) {
        final double x = bdLongitude - 0.0065;
        final double y = bdLatitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        final double gcjLongitude = z * Math.cos(theta);
        final double gcjLatitude = z * Math.sin(theta);
        return new double[]{gcjLongitude, gcjLatitude};
    }


}
