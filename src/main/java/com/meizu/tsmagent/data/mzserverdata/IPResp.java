/*
 * Server reply describing a network location. Next to the code and message from BaseResp, its
 * value holds an IP address, country, province, city, latitude and longitude, each a string with a
 * plain getter and setter and null until set.
 */
package com.meizu.tsmagent.data.mzserverdata;

import androidx.annotation.Keep;

@Keep
public class IPResp extends BaseResp{

    @Keep
    private Value value;

    @Keep
    public IPResp() {
        super();
    }

    @Keep
    public final Value getValue() {
        return value;
    }

    @Keep
    public final void setValue(Value value) {
        this.value = value;
    }


    /**
     * Non-static inner class, so code that constructs it directly needs an enclosing IPResp
     * instance, as in outer.new Value().
     */
    @Keep
    public class Value {

        /**
         * Stored as given; nothing here checks the address format.
         */
        @Keep
        private String ip;

        @Keep
        private String country;

        @Keep
        private String province;

        @Keep
        private String city;

        /**
         * Latitude and longitude are kept as strings, so callers must parse them into numbers; no
         * format or range is checked here.
         */
        @Keep
        private String latitude;

        @Keep
        private String longitude;


        public Value() {

        }

        @Keep
        public final String getIp() {
            return ip;
        }

        @Keep
        public final void setIp(String ip) {
            this.ip = ip;
        }

        @Keep
        public final String getCountry() {
            return country;
        }

        @Keep
        public final void setCountry(String country) {
            this.country = country;
        }

        @Keep
        public final String getProvince() {
            return province;
        }

        @Keep
        public final void setProvince(String province) {
            this.province = province;
        }

        @Keep
        public final String getCity() {
            return city;
        }

        @Keep
        public final void setCity(String city) {
            this.city = city;
        }

        @Keep
        public final String getLatitude() {
            return latitude;
        }

        @Keep
        public final void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        @Keep
        public final String getLongitude() {
            return longitude;
        }

        @Keep
        public final void setLongitude(String longitude) {
            this.longitude = longitude;
        }
    }

}
