/*
 * Holds one coordinate pair with its coordinate system and optional address fields, and converts
 * itself to BD09LL. isValid requires a type and two non-zero coordinates; the conversion returns
 * null for invalid input, the same object when it is already BD09LL, a locally computed copy for
 * GCJ02 and a server-converted copy for any other type.
 */
package com.ixlelor.lbs;

import com.ixlelor.base.SdkLogger;

public class FqlLocation {

    /**
     * Zero doubles as unset, so a real coordinate of exactly 0 on either axis makes the location
     * invalid.
     */
    public static final double NO_LNG_LAT = 0d;
    private MyCoordinateType mCoordinateType = null; //此参数不可自由设定，如需其它坐标请重新new一个FqlLocation
    private double mLongitude = NO_LNG_LAT;
    private double mLatitude = NO_LNG_LAT;
    private String mCountry;
    private String mProvince;
    private String mCity;
    private String mDistrict;
    private String mStreet;
    private String mStreetNumber;

    /**
     * Leaves the type null, so an instance made here can never pass isValid.
     */
    private FqlLocation() {
    }

    public FqlLocation(MyCoordinateType coordinateType) {
        mCoordinateType = coordinateType;
    }

    public MyCoordinateType getCoordinateType() {
        return mCoordinateType;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        this.mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        this.mLatitude = latitude;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        this.mCountry = country;
    }

    public String getProvince() {
        return mProvince;
    }

    public void setProvince(String province) {
        this.mProvince = province;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public void setDistrict(String district) {
        this.mDistrict = district;
    }

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        this.mStreet = street;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.mStreetNumber = streetNumber;
    }

    /**
     * Example: type WGS84, longitude 116.4 and latitude 0 is invalid because the latitude equals
     * NO_LNG_LAT.
     */
    public boolean isValid() {
        return mCoordinateType != null && mLongitude != NO_LNG_LAT && mLatitude != NO_LNG_LAT;
    }

    //如果是国密坐标，使用本地转换。其它通过服务器转
    public FqlLocation convertToBd09llFromServerOrLocal() {
        FqlLocation rz;
        if (!isValid()) {
            SdkLogger.error("FqlPaySDK-LBS", "invalid location: " + toString());
            rz = null;
        } else if (mCoordinateType == MyCoordinateType.BD09LL) {
            // Returns this, not a copy, so changes the caller makes to the result also change the
            // original.
            rz = this;
        } else {
            // The copy keeps every address field and gets only its coordinates replaced, so the
            // city survives conversion.
            rz = new FqlLocation(MyCoordinateType.BD09LL);
            rz.setCountry(mCountry);
            rz.setProvince(mProvince);
            rz.setCity(mCity);
            rz.setDistrict(mDistrict);
            rz.setStreet(mStreet);
            rz.setStreetNumber(mStreetNumber);

            if (mCoordinateType == MyCoordinateType.GCJ02) {
                SdkLogger.info("FqlPaySDK-LBS", "local convert gcj02ToBd09");
                double[] ll = Gcj02Bd09Converter.gcj02ToBd09(mLongitude, mLatitude);
                rz.setLongitude(ll[0]);
                rz.setLatitude(ll[1]);
            } else {
                SdkLogger.info("FqlPaySDK-LBS", "server convert from " + mCoordinateType);
                // Blocking network call with 5 s connect and 5 s read timeouts, so this branch
                // must run off the main thread; WGS84 fixes from SystemLocationFetcher take this
                // path.
                double[] ll = ServerCoordinateConverter.convertCoordinates(mCoordinateType.getId(),
                        MyCoordinateType.BD09LL.getId(), mLongitude, mLatitude);
                // A converter failure yields null, and a result of any other length is also
                // treated as failure, so the half-filled copy is discarded.
                if (ll != null && ll.length == 2) {
                    //请求成功，才赋值
                    rz.setLongitude(ll[0]);
                    rz.setLatitude(ll[1]);
                } else {
                    //设置为无效
                    rz = null;
                }
            }
        }
        return rz;
    }

    @Override
    public String toString() {
        return "FqlLocation{" +
                "mCoordinateType=" + mCoordinateType +
                ", mLongitude=" + mLongitude +
                ", mLatitude=" + mLatitude +
                ", mCountry='" + mCountry + '\'' +
                ", mProvince='" + mProvince + '\'' +
                ", mCity='" + mCity + '\'' +
                ", mDistrict='" + mDistrict + '\'' +
                ", mStreet='" + mStreet + '\'' +
                ", mStreetNumber='" + mStreetNumber + '\'' +
                '}';
    }
}
