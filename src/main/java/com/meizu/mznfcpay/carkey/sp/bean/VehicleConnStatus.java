/*
 * Carries the Bluetooth LE and UWB connection state of one key and vehicle, plus the last BLE scan
 * result, as a Parcelable so it can travel in a Parcel. Setters return this for chaining. The
 * nested BleStatus and UwbStatus interfaces hold the codes that the two status fields take.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import android.bluetooth.le.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

public class VehicleConnStatus implements Parcelable {

    /**
     * Both fields start at -1, the UNKNOWN value in each status interface, until a setter records
     * a real state.
     */
    private int bleStatus = -1;
    private int uwbStatus = -1;
    private String keyId;
    private String vehicleId;
    private ScanResult bleScanResult;

    public VehicleConnStatus() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two ints, two strings, then
     * the scan result. Changing one side without the other misreads every later field.
     */
    public VehicleConnStatus(Parcel in) {
        bleStatus = in.readInt();
        uwbStatus = in.readInt();
        keyId = in.readString();
        vehicleId = in.readString();
        bleScanResult = in.readParcelable(ScanResult.class.getClassLoader());
    }


    /**
     * Matches only the exact BLE_DISCOVERED code, so a connected link (2) does not count as
     * discovered.
     */
    public boolean isBleDiscovered() {
        return bleStatus == BleStatus.BLE_DISCOVERED;
    }

    public boolean isBleConnected() {
        return bleStatus == BleStatus.BLE_CONNECTED;
    }

    public boolean isUwbRanging() {
        return uwbStatus == UwbStatus.UWB_RANGING_START;
    }

    public int getBleStatus() {
        return bleStatus;
    }

    public VehicleConnStatus setBleStatus(int bleStatus) {
        this.bleStatus = bleStatus;
        return this;
    }

    public int getUwbStatus() {
        return uwbStatus;
    }

    public VehicleConnStatus setUwbStatus(int uwbStatus) {
        this.uwbStatus = uwbStatus;
        return this;
    }

    public String getKeyId() {
        return keyId;
    }

    public VehicleConnStatus setKeyId(String keyId) {
        this.keyId = keyId;
        return this;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public VehicleConnStatus setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
        return this;
    }

    public ScanResult getBleScanResult() {
        return bleScanResult;
    }

    public VehicleConnStatus setBleScanResult(ScanResult bleScanResult) {
        this.bleScanResult = bleScanResult;
        return this;
    }

    @Override
    public String toString() {
        return "VehicleConnStatus{" +
                "bleStatus=" + bleStatus +
                ", uwbStatus=" + uwbStatus +
                ", keyId=" + keyId +
                ", vehicleId=" + vehicleId +
                ", bleScanResult=" + bleScanResult +
                '}';
    }

    /**
     * The platform uses this to rebuild instances, and createFromParcel hands off to the Parcel
     * constructor.
     */
    public static final Creator<VehicleConnStatus> CREATOR = new Creator<VehicleConnStatus>() {
        @Override
        public VehicleConnStatus createFromParcel(Parcel in) {
            return new VehicleConnStatus(in);
        }

        @Override
        public VehicleConnStatus[] newArray(int size) {
            return new VehicleConnStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bleStatus);
        dest.writeInt(uwbStatus);
        dest.writeString(keyId);
        dest.writeString(vehicleId);
        // Flag 0 writes the scan result with no special parcel flags. A null result is written as
        // null and read back as null.
        dest.writeParcelable(bleScanResult, 0);
    }

    /**
     * The BLE codes are not ordered: discovered is -1000, below not found (-2) and unknown (-1).
     * Compare them by equality, not by range.
     */
    public interface BleStatus {
        int BLE_UNKNOWN = -1;
        int BLE_NOT_FOUND = -2;
        int BLE_DISCOVERED = -1000;

        int BLE_DISCONNECTED = 0;
        int BLE_CONNECTED = 2;
    }

    /**
     * UWB unknown shares -1 with BLE, while 0 here means not found rather than disconnected.
     */
    public interface UwbStatus {
        int UWB_UNKNOWN = -1;
        int UWB_NOT_FOUND = 0;
        int UWB_RANGING_START = 1;
        int UWB_RANGING_STOP = 2;
    }
}
