/*
 * Holds a mutable snapshot of a car's state: locks, windows, trunk, climate, seat heating,
 * location and parking. Setters return this so calls can be chained, and boolean checks read the
 * stored string and int codes. transUspToRemoteBean fills the fields from a UspVehicleStatus,
 * writing the same codes that those checks test for. toJSONObject serializes every field plus any
 * extras, and buildLocationAddress supplies a fallback address only when called off the main
 * thread.
 */
package com.meizu.mznfcpay.carkey.model;

import android.text.TextUtils;

import com.meizu.cardwallet.utils.ThreadUtils;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.R;
import com.meizu.mznfcpay.carkey.sp.bean.UspVehicleStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Keep;
import log.Logger2;

@Keep
public class VehicleStatus {
    /**
     * Created lazily by the first addExtra call, so it is null until then; getExtras hands out
     * this same map or null.
     */
    private HashMap<String, String> extras;

    private boolean isBleConnected;

    private String vin;
    private String engineStatus;
    private String trunkOpenStatus;
    private String doorsLockStatus;
    private String windowOpenStatus;
    private String userId;
    private String locationAddress;
    private String longitude;
    private String latitude;
    private String updateTime;

    /**
     * Code 0 means parked, and since the field starts at 0, a new instance reports parked until
     * setParkStatus changes it.
     */
    public boolean isParkedStatus() {
        return parkStatus == 0;
    }

    public int getParkStatus() {
        return parkStatus;
    }

    public VehicleStatus setParkStatus(int parkStatus) {
        this.parkStatus = parkStatus;
        return this;
    }

    private int parkStatus = 0;

    /**
     * Only "10" is full open and only "0" is fully closed; transUspToRemoteBean writes one of
     * these two values.
     */
    public boolean isWindowFullOpen() {
        return "10".equals(getWindowOpenStatus());
    }

    public boolean isWindowFullClose() {
        return "0".equals(getWindowOpenStatus());
    }

    /**
     * Anything other than "0" or "10" counts as half open, including an unset (null) status or a
     * value such as "5".
     */
    public boolean isWindowHalfOpen() {
        return !isWindowFullClose() && !isWindowFullOpen();
    }

    public VehicleStatus setWindowOpenStatus(String windowOpenStatus) {
        this.windowOpenStatus = windowOpenStatus;
        return this;
    }

    public VehicleStatus setTrunkOpenStatus(String trunkOpenStatus) {
        this.trunkOpenStatus = trunkOpenStatus;
        return this;
    }

    public VehicleStatus setDoorsLockStatus(String doorsLockStatus) {
        this.doorsLockStatus = doorsLockStatus;
        return this;
    }

    public VehicleStatus setDistanceToEmpty(String distanceToEmpty) {
        this.distanceToEmpty = distanceToEmpty;
        return this;
    }

    public VehicleStatus setAcTemperature(float acTemperature) {
        this.acTemperature = acTemperature;
        return this;
    }

    public VehicleStatus setChargeLevelPct(String chargeLevelPct) {
        this.chargeLevelPct = chargeLevelPct;
        return this;
    }

    public VehicleStatus setEngineStatus(String engineStatus) {
        this.engineStatus = engineStatus;
        return this;
    }

    private String distanceToEmpty;

    /**
     * Only the value 1 counts as on; any other code, including the default 0, reads as off.
     */
    public boolean isAirConditionerOn() {
        return 1 == preClimateActive;
    }

    public boolean okToHornLight() {
        return true;
    }

    /**
     * TextUtils.equals treats null safely, so an unset trunk status reads as closed.
     */
    public boolean isTrunkOpen() {
        return TextUtils.equals(getTrunkOpenStatus(), "1");
    }

    /**
     * A lock status of "0" means open, matching transUspToRemoteBean, which writes "0" when the
     * source reports an open door.
     */
    public boolean isDoorOpen() {
        return TextUtils.equals(getDoorsLockStatus(), "0");
    }

    public boolean isBleConnected() {
        return isBleConnected;
    }

    public VehicleStatus setBleConnected(boolean bleConnected) {
        isBleConnected = bleConnected;
        return this;
    }

    private String chargeLevelPct;
    private int steerWhlHeatgAvlSts;

    private int preClimateActive;

    public int getDrvHeatSts() {
        return drvHeatSts;
    }

    public VehicleStatus setDrvHeatSts(int drvHeatSts) {
        this.drvHeatSts = drvHeatSts;
        return this;
    }

    private int drvHeatSts;

    public String getUserId() {
        return userId;
    }

    public VehicleStatus setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public int getPassHeatingSts() {
        return passHeatingSts;
    }

    public VehicleStatus setPassHeatingSts(int passHeatingSts) {
        this.passHeatingSts = passHeatingSts;
        return this;
    }

    private int passHeatingSts;

    private float acTemperature;

    private String warning;

    private long parkTime;

    public long getParkTime() {
        return parkTime;
    }

    public VehicleStatus setParkTime(long parkTime) {
        this.parkTime = parkTime;
        return this;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getWarning() {
        return warning;
    }

    public VehicleStatus setWarning(String warning) {
        this.warning = warning;
        return this;
    }

    /**
     * Builds the map on first use; a repeated key replaces its earlier value.
     */
    public VehicleStatus addExtra(String key, String v) {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, v);
        return this;
    }

    /**
     * Returns null both when no extra was ever added and when the key is absent.
     */
    public String getExtra(String key) {
        if (extras != null) {
            return extras.get(key);
        }
        return null;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public VehicleStatus() {
    }

    public String getLongitude() {
        return longitude;
    }

    public VehicleStatus setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getVin() {
        return vin;
    }

    public VehicleStatus setVin(String vin) {
        this.vin = vin;
        return this;
    }

    public float getAcTemperature() {
        return acTemperature;
    }

    public int getPreClimateActive() {
        return preClimateActive;
    }

    public VehicleStatus setPreClimateActive(int preClimateActive) {
        this.preClimateActive = preClimateActive;
        return this;
    }

    public int getSteerWhlHeatgAvlSts() {
        return steerWhlHeatgAvlSts;
    }

    public VehicleStatus setSteerWhlHeatgAvlSts(int steerWhlHeatgAvlSts) {
        this.steerWhlHeatgAvlSts = steerWhlHeatgAvlSts;
        return this;
    }

    public String getChargeLevelPct() {
        return chargeLevelPct;
    }

    public String getDistanceToEmpty() {
        return distanceToEmpty;
    }



    public String getTrunkOpenStatus() {
        return trunkOpenStatus;
    }

    public String getDoorsLockStatus() {
        return doorsLockStatus;
    }

    public String getWindowOpenStatus() {
        return windowOpenStatus;
    }

    public String getEngineStatus() {
        return engineStatus;
    }

    public VehicleStatus setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public VehicleStatus setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
        return this;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * Does nothing on the main thread, leaving the address as it was. Otherwise it only fills a
     * null or empty address with the localized unknown-position string, and a non-empty address is
     * kept.
     */
    public void buildLocationAddress() {

        if (ThreadUtils.isMainThread()) {
            Logger2.log("VehicleStatus", "buildLocationAddress in main thread, skip");
            return;
        }
        if (TextUtils.isEmpty(locationAddress)) {
            locationAddress = MeizuPayApp.getAppContext().getString(R.string.unknown_position);
        }
    }

    /**
     * Never returns null: an unset or empty address becomes "".
     */
    public String getLatestLocation() {
        if (TextUtils.isEmpty(locationAddress)) {
            return "";
        }
        return locationAddress;
    }

    public VehicleStatus setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Builds a new object on each call. With the platform JSONObject, putting a null value leaves
     * that key out, so unset string fields do not appear in the output.
     */
    public JSONObject toJSONObject() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("vin", vin);
            ret.put("userId", userId);
            // updateTime is read as epoch milliseconds and formatted in the device's default time
            // zone and locale. A non-numeric value, including the "" that transUspToRemoteBean
            // writes for a missing time, throws NumberFormatException, which is swallowed so the
            // key is simply omitted.
            if (null != updateTime) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HHmmss");
                    ret.put("updateTime", simpleDateFormat.format(new Date(Long.parseLong(updateTime))));
                } catch (NumberFormatException e) {
                    ;
                }
            }
            ret.put("engineStatus", engineStatus);
            ret.put("distanceToEmpty", distanceToEmpty);
            ret.put("latitude", latitude);
            ret.put("longitude", longitude);
            ret.put("trunkOpenStatus", trunkOpenStatus);
            ret.put("doorsLockStatus", doorsLockStatus);
            ret.put("windowOpenStatus", windowOpenStatus);
            ret.put("isBleConnected", isBleConnected);
            ret.put("chargeLevelPct", chargeLevelPct);
            ret.put("steerWhlHeatgAvlSts", steerWhlHeatgAvlSts);
            ret.put("preClimateActive", preClimateActive);
            // The float is widened to double. A NaN or infinite temperature makes put throw
            // JSONException, which skips every later field.
            ret.put("acTemperature", acTemperature);
            ret.put("parkStatus", parkStatus);
            ret.put("parkTime", parkTime);
            ret.put("locationAddress", locationAddress);
            ret.put("drvHeatSts", drvHeatSts);
            ret.put("passHeatingSts", passHeatingSts);
            ret.put("warning", warning);
            // Extras are written last, so an extra whose key matches a field name, such as "vin",
            // overwrites that field's value in the output.
            if(extras != null) {
                Set<Map.Entry<String, String>> entrySet = extras.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    ret.put(entry.getKey(), entry.getValue());
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Copies the source into this instance and returns this. A null source leaves every field
     * untouched. Null strings become "", and booleans become the codes the checks above test for:
     * for example, an open door becomes "0", an unlocked trunk "1" and an open window "10".
     */
    public VehicleStatus transUspToRemoteBean(UspVehicleStatus vehicleStatus) {
        if (null != vehicleStatus) {
            setChargeLevelPct(vehicleStatus.getChargeLevelPct() == null ? "" : vehicleStatus.getChargeLevelPct());
            // The distance is stored as the text form of the source's number, for example 120
            // becomes "120".
            setDistanceToEmpty(String.valueOf(vehicleStatus.getBatteryDistanceToEmpty()));
            setDoorsLockStatus(vehicleStatus.isDoorOpen() ? "0" : "1");
            // Source heating status 2 maps to 0, which isDriverHeatOpen reads as off; every other
            // source value maps to 3, which reads as on.
            setDrvHeatSts(vehicleStatus.getDrvHeatSts() == 2 ? 0 : 3);
            setLocationAddress(vehicleStatus.getLatestLocation() == null ? "" : vehicleStatus.getLatestLocation());
            setLongitude(vehicleStatus.getLongitude() == null ? "" : vehicleStatus.getLongitude());
            setLatitude(vehicleStatus.getLatitude() == null ? "" : vehicleStatus.getLatitude());
            setParkTime(vehicleStatus.getParkTime());
            // Same mapping as the driver seat: 2 becomes 0, anything else becomes 3.
            setPassHeatingSts(vehicleStatus.getPassHeatingSts() == 2 ? 0 : 3);
            setPreClimateActive(vehicleStatus.getPreClimateActive());
            setSteerWhlHeatgAvlSts(vehicleStatus.getSteerWhlHeatgAvlSts());
            setTrunkOpenStatus(vehicleStatus.isTrunkUnLock() ? "1" : "0");
            // An empty updateTime produced here is later dropped by toJSONObject, because it
            // cannot be parsed as a number.
            setUpdateTime(vehicleStatus.getUpdateTime() == null ? "" : vehicleStatus.getUpdateTime());
            setVin(vehicleStatus.getVin() == null ? "" : vehicleStatus.getVin());
            setWindowOpenStatus(vehicleStatus.isWindowOpen() ?  "10" : "0");
            // A missing interior temperature defaults to 25. A non-numeric string throws
            // NumberFormatException out of this method after all the earlier setters have already
            // changed the instance.
            setAcTemperature(Float.valueOf(vehicleStatus.getInteriorTemp() == null ? "25" : vehicleStatus.getInteriorTemp()));
        }
        return this;
    }

    /**
     * Only code 1 counts as on.
     */
    public boolean isSteerHeatOpen() {
        return steerWhlHeatgAvlSts == 1;
    }

    /**
     * Any nonzero code counts as on, so both 3 from transUspToRemoteBean and any raw value set
     * directly qualify.
     */
    public boolean isDriverHeatOpen() {
        return drvHeatSts != 0;
    }

    /**
     * Same rule as the driver seat: only 0 reads as off.
     */
    public boolean isPassHeatOpen() {
        return passHeatingSts != 0;
    }

    public boolean isDriverVentOpen() {
        return true;
    }

    public boolean isPassVentOpen() {
        return true;
    }
}
