/*
 * Groups a device-level certificate certD, a device encryption key pair held as strings, and
 * per-OEM sets of vehicle certificates. After the fields are filled, setup() stamps each Cert with
 * its role name and, for vehicle certs, its owning OEM id. Cert.isValid depends on those stamped
 * values, so setup() must run before any validity check. getVehicleCerts then picks the set for
 * one OEM by exact id match.
 */
package com.meizu.cardwallet.data.mzserverdata;

import android.text.TextUtils;

public class DKCertificates {
    public Cert certD;
    public String deviceEncPk;
    public String deviceEncSk;
    public VehicleCerts[] vehicleCerts;

    public String getDeviceEncPk() {
        return deviceEncPk;
    }

    public String getDeviceEncSk() {
        return deviceEncSk;
    }

    /**
     * Returns the first entry whose vehicleOemId equals the argument, or null when the id, the
     * array or a match is missing.
     */
    public VehicleCerts getVehicleCerts(String vehicleOemId) {
        if (vehicleOemId == null || vehicleCerts == null) {
            return null;
        }

        for (VehicleCerts vehicleCert : vehicleCerts) {
            if (vehicleOemId.equals(vehicleCert.vehicleOemId)) {
                return vehicleCert;
            }
        }
        return null;
    }

    public void setDeviceEncPk(String deviceEncPk) {
        this.deviceEncPk = deviceEncPk;
    }

    public void setDeviceEncSk(String deviceEncSk) {
        this.deviceEncSk = deviceEncSk;
    }

    /**
     * 填充 证书名字
     *
     * @return this
     */
    public DKCertificates setup() {
        // Only non-null certs are touched. certD gets a name but no OEM id, which isValid allows
        // for the D role alone.
        if (certD != null) {
            certD.name = Name.D;
        }
        // Copying the set's vehicleOemId into each F, M, P and Q cert is what lets those certs
        // pass isValid on their own.
        if (vehicleCerts != null) {
            for (VehicleCerts vehicleCert : vehicleCerts) {
                if (vehicleCert.certF != null) {
                    vehicleCert.certF.name = Name.F;
                    vehicleCert.certF.vehicleOemId = vehicleCert.vehicleOemId;
                }
                if (vehicleCert.certM != null) {
                    vehicleCert.certM.name = Name.M;
                    vehicleCert.certM.vehicleOemId = vehicleCert.vehicleOemId;
                }
                if (vehicleCert.certP != null) {
                    vehicleCert.certP.name = Name.P;
                    vehicleCert.certP.vehicleOemId = vehicleCert.vehicleOemId;
                }
                if (vehicleCert.certQ != null) {
                    vehicleCert.certQ.name = Name.Q;
                    vehicleCert.certQ.vehicleOemId = vehicleCert.vehicleOemId;
                }
            }
        }
        return this;
    }

    public interface Name {
        String D = "certD";
        String E = "certE";
        String F = "certF";
        String M = "certM";
        String P = "certP";
        String Q = "certQ";
    }

    public static class VehicleCerts {
        public String vehicleOemId;
        public Cert certF;
        public Cert certM;
        public Cert certP;
        public Cert certQ;

        public VehicleCerts(String vehicleOemId) {
            this.vehicleOemId = vehicleOemId;
        }

    }

    public static class Cert {
        public int version;
        public String content;
        public String extraInfo;
        public String needUpdate;

        // 以下非API原始数据，只是这里填充
        public String name;
        public String vehicleOemId;

        /**
         * Example: a cert with content set, name certF and an empty vehicleOemId gives false,
         * while the same cert named certD gives true. A cert whose name was never set is invalid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(content) && (Name.D.equals(name) || !TextUtils.isEmpty(vehicleOemId));
        }

        @Override
        public String toString() {
            // Prints the role, version and OEM id only; content and extraInfo are left out of the
            // string.
            return "DKCert{" +
                    "name=" + name +
                    ", version=" + version +
                    ", vehicleOemId=" + vehicleOemId +
                    '}';
        }
    }
}
