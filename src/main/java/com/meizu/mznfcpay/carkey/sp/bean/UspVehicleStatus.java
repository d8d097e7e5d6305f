/*
 * Holds one vehicle's remote status snapshot (range, charge, location, seat heat and ventilation,
 * door, window and trunk) and turns it into per-button state codes. transRemoteToUspBean fills the
 * fields from a server VehicleStatus, taking the trunk state from the Bluetooth RKE link when that
 * link is up. updateRkeStatus later overwrites the trunk, door or window from a single RKE report.
 * buildLocationAddress turns latitude and longitude into a readable address through the platform
 * Geocoder, reusing the previous snapshot's address when it cannot or need not look one up.
 * getStatusByBtnId reads the stored flags back as the same 1002/1003/1004 codes that the RKE paths
 * accept.
 */
package com.meizu.mznfcpay.carkey.sp.bean;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meizu.mznfcpay.common.util.ThreadUtils;
import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.carkey.model.VehicleStatus;
import com.meizu.mznfcpay.carkey.utils.CCCCarKeyHelper;
import com.meizu.mznfcpay.common.Result;
import com.meizu.mznfcpay.common.util.NumberUtils;
import com.meizu.mznfcpay.common.util.TimedAsyncWait;
import com.meizu.mznfcpay.util.NetworkUtils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import log.Logger2;

/**
 * 车辆状态
 */
public class UspVehicleStatus extends UspVehicle {

    private static final String TAG = "UspVehicleStatus";

    int oilDistanceToEmpty;//距离加满油剩余公里数
    int batteryDistanceToEmpty;//距离加满电剩余公里数
    String latitude; //纬度
    String longitude; //经度

    String marsCoordinates; //地图坐标系

    String locationAddress; //详细位置信息 通过经纬度获取

    int chargerState;  //充电桩连接状态
    String chargeLevelPct;//充电电量百分比
    String timeToFullyCharged;//充满电时间

    String fuelLevelPct;//油箱剩余百分比

    String odometer;//仪表总里程
    String aveFuelConsumption;//平均油耗
    String averPowerConsumption;//平均电耗

    String interiorTemp;//车内温度
    String altitude;//海拔
    String isPluggedIn;//插电混动车是否在充电状态
    String updateTime;//车辆数据上次更新时间
    int preClimateActive;//车辆预约空调激活
    int disChargeConnectStatus;//快充枪连接状态
    int parkStatus;//停车状态
    int drvHeatSts; //驾驶员座椅加热状态 1:加热  2:未加热
    int rlHeatingSts; //后排左座加热状态 1:加热  2:未加热
    int rrHeatingSts; //后排右座加热状态 1:加热  2:未加热
    int passHeatingSts; //副驾座椅加热状态 1:加热  2:未加热
    int drvVentSts; //驾驶员座椅通风状态 1:通风  2:未通风
    int passVentSts; //副驾座椅通风状态 1:通风  2:未通风
    int rlVentSts; //后排左座通风状态 1:通风  2:未通风
    int rrVentSts; //后排右座通风状态 1:通风  2:未通风
    int steerWhlHeatgAvlSts;//方向盘加热 1:开启
    long parkTime;//停车时间
    long localTime;



    long rkeUpdateTime; // rke刷新时间戳
    TyreStatus tyreStatus;
    EngineStatus engineStatus;
    MaintainStatus maintainStatus;
    /**
     * Only the driver-side door and window fields take part in the is* and button-code checks.
     * setDoorOpen writes 1 or 2 into doorLockStatusDriver, and winPosDriver runs from 0 to 100.
     */
    int doorLockStatusPassenger;
    int doorLockStatusDriver;
    int winPosPassenger;
    int winPosDriver;

    /**
     * trunkOpenStatus is 1 for open, and trunkLockStatus is 0 for unlocked and 1 for locked. These
     * defaults describe a closed, locked trunk, so a fresh instance reports 1003 from
     * getTrunkBtnState until an update changes them.
     */
    int trunkOpenStatus = 0;
    int trunkLockStatus = 1;

    public UspVehicleStatus() {
    }

    /**
     * Each of these overrides assigns the inherited field and returns this typed as
     * UspVehicleStatus, so a chain can go on to the setters declared in this class.
     */
    @Override
    public UspVehicleStatus setBindTime(long bindTime) {
        this.bindTime = bindTime;
        return this;
    }

    @Override
    public UspVehicleStatus setKeyName(String keyName) {
        this.keyName = keyName;
        return this;
    }

    @Override
    public UspVehicleStatus setKeyType(String keyType) {
        this.keyType = keyType;
        return this;
    }

    @Override
    public UspVehicleStatus setRemoteController(int remoteController) {
        this.remoteController = remoteController;
        return this;
    }

    @Override
    public UspVehicleStatus setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
        return this;
    }

    @Override
    public UspVehicleStatus setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
        return this;
    }

    @Override
    public UspVehicleStatus setVin(String vin) {
        this.vin = vin;
        return this;
    }

    @Override
    public UspVehicleStatus setVehicleOemId(String vehicleOemId) {
        this.vehicleOemId = vehicleOemId;
        return this;
    }

    /**
     * Reverse-geocodes one coordinate pair into a single string through a blocking call, and its
     * only caller wraps it in a TimedAsyncWait with a 2000 ms limit. Any failure is logged and
     * yields an empty string. This includes a null or empty result list, where get(0) throws.
     */
    private String getLocationAddress(Context context, double lat, double lon) {
        Logger2.info(TAG, "isOnMainThread: " + ThreadUtils.isOnMainThread());
        StringBuilder builder = new StringBuilder();
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);

// 提取全球化的地址信息
            Address address = addresses.get(0);
            Logger2.debug(TAG, "getLocationAddress: " + address.toString());

// 构建地址字符串，最多取前三行
            int maxLineIndex = address.getMaxAddressLineIndex();
            int endLineIndex = Math.min(maxLineIndex, 2) + 1;
            Logger2.debug(TAG, "getLocationAddress: maxLineIndex=" + maxLineIndex + " assembledLength=" + endLineIndex);
            for (int i = 0; i < endLineIndex; i++) {
                String addressLine = address.getAddressLine(i);
                if (i == 0 && (Objects.equals(addressLine, address.getCountryName()) ||
                        "中国".equals(addressLine) ||
                        "中华人民共和国".equals(addressLine))) {
                    continue; // skip first line which contains country name
                }
                builder.append(addressLine);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "error=>" + e.getMessage());
            // The builder is replaced so that a lookup failing partway returns empty rather than
            // the lines gathered so far.
            builder = new StringBuilder();
        }
        return builder.toString();
    }

    /**
     * Sets locationAddress from the current latitude and longitude, using oldUspBean (which may be
     * null) as the prior snapshot. The checks run in order. On the main thread or without a
     * network, no lookup happens. When both coordinate strings equal the old ones exactly, the old
     * address is reused; Objects.equals compares text, so "22.5" and "22.50" count as different.
     * In the first two cases a null old bean gives an empty address.
     */
    public void buildLocationAddress(UspVehicleStatus oldUspBean) {
        if (ThreadUtils.isOnMainThread()) {
            Logger2.info(TAG, "buildLocationAddress in main thread, skip");
            locationAddress = (oldUspBean != null ? oldUspBean.getLatestLocation() : "");
            return;
        } else if (!NetworkUtils.isNetworkAvailable(MeizuPayApp.getAppContext())) {
            Logger2.info(TAG, "buildLocationAddress Network unavailable, skip");
            locationAddress = (oldUspBean != null ? oldUspBean.getLatestLocation() : "");
            return;
        } else if (oldUspBean != null && (Objects.equals(oldUspBean.getLatitude(), latitude) &&
                Objects.equals(oldUspBean.getLongitude(), longitude))) {
            Logger2.info(TAG, "same latlng use old address");
            locationAddress = oldUspBean.getLatestLocation();
            return;
        }
        // Any exception here, such as parseDouble failing on a null, empty or non-numeric
        // coordinate, stores a fixed failure text instead of the old address.
        try {
            double lat = Double.parseDouble(latitude);
            double lon = Double.parseDouble(longitude);
            long timeout = 2000;
            // The geocoder call is handed to TimedAsyncWait with a 2000 ms limit. waitResult
            // receives the old address, or empty when there is no old bean, as its fallback value.
            TimedAsyncWait<String> timedAsyncGetTraceIds = new TimedAsyncWait<>("Geocoder#getFromLocation", timeout);
            timedAsyncGetTraceIds.start(() -> timedAsyncGetTraceIds.setResult(getLocationAddress(MeizuPayApp.getAppContext(), lat, lon)));
            locationAddress = (timedAsyncGetTraceIds.waitResult((oldUspBean != null ? oldUspBean.getLatestLocation() : "")));
        } catch (Exception e) {
            locationAddress = "位置信息获取失败";
        }
    }

    public String getAltitude() {
        return altitude;
    }

    public String getAveFuelConsumption() {
        return aveFuelConsumption;
    }

    public String getAverPowerConsumption() {
        return averPowerConsumption;
    }

    public int getBatteryDistanceToEmpty() {
        return batteryDistanceToEmpty;
    }

    @Override
    public long getBindTime() {
        return bindTime;
    }

    public String getChargeLevelPct() {
        return chargeLevelPct;
    }

    public int getChargerState() {
        return chargerState;
    }

    public int getDisChargeConnectStatus() {
        return disChargeConnectStatus;
    }

    public int getDoorLockStatusDriver() {
        return doorLockStatusDriver;
    }

    public int getDoorLockStatusPassenger() {
        return doorLockStatusPassenger;
    }

    public int getDrvHeatSts() {
        return drvHeatSts;
    }

    public int getDrvVentSts() {
        return drvVentSts;
    }

    public EngineStatus getEngineStatus() {
        return engineStatus;
    }

    public String getFuelLevelPct() {
        return fuelLevelPct;
    }

    public String getInteriorTemp() {
        return interiorTemp;
    }

    public String getIsPluggedIn() {
        return isPluggedIn;
    }

    @Override
    public String getKeyName() {
        return keyName;
    }

    @Override
    public String getKeyType() {
        return keyType;
    }

    /**
     * Normalises null to empty, so the fallbacks in buildLocationAddress copy an empty string
     * rather than null.
     */
    public String getLatestLocation() {
        if (TextUtils.isEmpty(locationAddress)) {
            return "";
        } else {
            return locationAddress;
        }
    }

    public String getLatitude() {
        return latitude;
    }

    public long getLocalTime() {
        return localTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public MaintainStatus getMaintainStatus() {
        return maintainStatus;
    }

    public String getMarsCoordinates() {
        return marsCoordinates;
    }

    public String getOdometer() {
        return odometer;
    }

    public int getOilDistanceToEmpty() {
        return oilDistanceToEmpty;
    }

    public int getParkStatus() {
        return parkStatus;
    }

    public long getParkTime() {
        return parkTime;
    }

    public int getPassHeatingSts() {
        return passHeatingSts;
    }

    public int getPassVentSts() {
        return passVentSts;
    }

    public int getPreClimateActive() {
        return preClimateActive;
    }

    @Override
    public int getRemoteController() {
        return remoteController;
    }

    public long getRkeUpdateTime() {
        return rkeUpdateTime;
    }

    /**
     * Maps a button id to a state code. Button 500 goes through getTrunkBtnState. Buttons 100
     * (door), 900 (climate) and 200 (window) give 1002 when the matching flag is on and 1003
     * otherwise. Any other id stays at 1003. Example: winPosDriver 40 makes isWindowOpen true, so
     * getStatusByBtnId(200) returns 1002.
     */
    public int getStatusByBtnId(int btnId) {
        int status = 1003;
        switch (btnId) {
            case 500:
                status = getTrunkBtnState();
                break;
            case 100:
                status = isDoorOpen() ? 1002 : 1003;
                break;
            case 900:
                status = isAirConditionerOn() ? 1002 : 1003;
                break;
            case 200:
                status = isWindowOpen() ? 1002 : 1003;
                break;
        }
        return status;
    }

    public int getSteerWhlHeatgAvlSts() {
        return steerWhlHeatgAvlSts;
    }

    public String getTimeToFullyCharged() {
        return timeToFullyCharged;
    }

    /**
     * Builds the code in two steps so that open wins over the lock state. Unlocked gives 1004 and
     * locked gives 1003, then an open trunk overrides either with 1002. Example: trunkLockStatus 0
     * with trunkOpenStatus 1 yields 1002, not 1004.
     */
    public int getTrunkBtnState() {
        int resultTrunkStatus;
        if (isTrunkUnLock()) {
            resultTrunkStatus = 1004;
        } else {
            resultTrunkStatus = 1003;
        }
        if (isTrunkOpen()) {
            resultTrunkStatus = 1002;
        }
        return resultTrunkStatus;
    }

    public int getTrunkLockStatus() {
        return trunkLockStatus;
    }

    public TyreStatus getTyreStatus() {
        return tyreStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    @Override
    public String getVehicleBrand() {
        return vehicleBrand;
    }

    @Override
    public String getVehicleId() {
        return vehicleId;
    }

    @Override
    public String getVehicleOemId() {
        return vehicleOemId;
    }

    @Override
    public String getVin() {
        return vin;
    }

    public int getWinPosDriver() {
        return winPosDriver;
    }

    public int getWinPosPassenger() {
        return winPosPassenger;
    }

    public boolean isAirConditionerOn() {
        //0:关闭;1:开启;
        return 1 == preClimateActive;
    }

    /**
     * Open means doorLockStatusDriver equals 1. The value 2 written by setDoorOpen(false), and any
     * other value, counts as closed.
     */
    public boolean isDoorOpen() {
        return doorLockStatusDriver == 1;
    }

    /**
     * The seat heat, ventilation and steering-wheel checks all treat 1 as on. The value 2, and the
     * 0 a fresh instance starts with, read as off.
     */
    public boolean isDriverHeatOpen() {
        return 1 == drvHeatSts;
    }

    public boolean isDriverVentOpen() {
        return 1 == drvVentSts;
    }

    public boolean isPassHeatOpen() {
        return 1 == passHeatingSts;
    }

    public boolean isPassVentOpen() {
        return 1 == passVentSts;
    }

    public boolean isRearLeftHeatOpen() {
        return 1 == rlHeatingSts;
    }

    public boolean isRearLeftVentOpen() {
        return 1 == rlVentSts;
    }

    public boolean isRearRightHeatOpen() {
        return 1 == rrHeatingSts;
    }

    public boolean isRearRightVentOpen() {
        return 1 == rrVentSts;
    }

    public boolean isSteerHeatOpen() {
        return 1 == steerWhlHeatgAvlSts;
    }

    public boolean isTrunkOpen() {
        return trunkOpenStatus == 1;
    }

    public boolean isTrunkUnLock() {
        return trunkLockStatus == 0;
    }

    public boolean isWindowFullClose() {
        //车窗 0:完全关闭 100：完全打开 1-99：半开
        return winPosDriver == 0;
    }

    public boolean isWindowFullOpen() {
        return winPosDriver == 100;
    }

    /**
     * True only for positions strictly between the ends, such as 50. setWindowOpen writes only 0
     * or 100, so this is false right after that setter.
     */
    public boolean isWindowHalfOpen() {
        return !isWindowFullClose() && !isWindowFullOpen();
    }

    /**
     * Half-open counts as open: any position other than 0, such as 1 or 100, is open.
     */
    public boolean isWindowOpen() {
        return !isWindowFullClose();
    }

    /**
     * Always returns false, whatever the stored state.
     */
    public boolean okToHornLight() {
        return false;
    }

    public UspVehicleStatus setAltitude(String altitude) {
        this.altitude = altitude;
        return this;
    }

    public void setAveFuelConsumption(String aveFuelConsumption) {
        this.aveFuelConsumption = aveFuelConsumption;
    }

    public void setAverPowerConsumption(String averPowerConsumption) {
        this.averPowerConsumption = averPowerConsumption;
    }

    public UspVehicleStatus setBatteryDistanceToEmpty(int batteryDistanceToEmpty) {
        this.batteryDistanceToEmpty = batteryDistanceToEmpty;
        return this;
    }

    public UspVehicleStatus setChargeLevelPct(String chargeLevelPct) {
        this.chargeLevelPct = chargeLevelPct;
        return this;
    }

    public UspVehicleStatus setChargerState(int chargerState) {
        this.chargerState = chargerState;
        return this;
    }

    public UspVehicleStatus setDisChargeConnectStatus(int disChargeConnectStatus) {
        this.disChargeConnectStatus = disChargeConnectStatus;
        return this;
    }

    /**
     * Writes 1 for open and 2 for closed into the driver door field that isDoorOpen reads.
     */
    public UspVehicleStatus setDoorOpen(boolean isOpen) {
        this.doorLockStatusDriver = (isOpen ? 1 : 2);
        return this;
    }

    public UspVehicleStatus setDrvHeatSts(int drvHeatSts) {
        this.drvHeatSts = drvHeatSts;
        return this;
    }

    public void setEngineStatus(EngineStatus engineStatus) {
        this.engineStatus = engineStatus;
    }

    public UspVehicleStatus setFuelLevelPct(String fuelLevelPct) {
        this.fuelLevelPct = fuelLevelPct;
        return this;
    }

    public void setInteriorTemp(String interiorTemp) {
        this.interiorTemp = interiorTemp;
    }

    public UspVehicleStatus setIsPluggedIn(String isPluggedIn) {
        this.isPluggedIn = isPluggedIn;
        return this;
    }

    public UspVehicleStatus setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public UspVehicleStatus setLocalTime(long localTime) {
        this.localTime = localTime;
        return this;
    }

    public UspVehicleStatus setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
        return this;
    }

    public UspVehicleStatus setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public UspVehicleStatus setMaintainStatus(MaintainStatus maintainStatus) {
        this.maintainStatus = maintainStatus;
        return this;
    }

    public UspVehicleStatus setMarsCoordinates(String marsCoordinates) {
        this.marsCoordinates = marsCoordinates;
        return this;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public UspVehicleStatus setOilDistanceToEmpty(int oilDistanceToEmpty) {
        this.oilDistanceToEmpty = oilDistanceToEmpty;
        return this;
    }

    public UspVehicleStatus setParkStatus(int parkStatus) {
        this.parkStatus = parkStatus;
        return this;
    }

    public UspVehicleStatus setParkTime(long parkTime) {
        this.parkTime = parkTime;
        return this;
    }

    public UspVehicleStatus setPassHeatingSts(int passHeatingSts) {
        this.passHeatingSts = passHeatingSts;
        return this;
    }

    public UspVehicleStatus setPreClimateActive(int preClimateActive) {
        this.preClimateActive = preClimateActive;
        return this;
    }

    public UspVehicleStatus setRkeUpdateTime(long rkeUpdateTime) {
        this.rkeUpdateTime = rkeUpdateTime;
        return this;
    }

    public UspVehicleStatus setSteerWhlHeatgAvlSts(int steerWhlHeatgAvlSts) {
        this.steerWhlHeatgAvlSts = steerWhlHeatgAvlSts;
        return this;
    }

    public UspVehicleStatus setTimeToFullyCharged(String timeToFullyCharged) {
        this.timeToFullyCharged = timeToFullyCharged;
        return this;
    }

    /**
     * Stores 1 for locked and 0 for unlocked, matching isTrunkUnLock's test for 0.
     */
    public UspVehicleStatus setTrunkLock(boolean isLocked) {
        this.trunkLockStatus = (isLocked ? 1 : 0);
        return this;
    }

    public UspVehicleStatus setTrunkOpen(boolean isOpen) {
        this.trunkOpenStatus = (isOpen ? 1 : 0);
        return this;
    }

    public void setTyreStatus(TyreStatus tyreStatus) {
        this.tyreStatus = tyreStatus;
    }

    public UspVehicleStatus setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
        return this;
    }

    /**
     * Only the two ends of the 0 to 100 range are written: 100 for open, 0 for closed.
     */
    public UspVehicleStatus setWindowOpen(boolean isOpen) {
        this.winPosDriver = (isOpen ? 100 : 0);
        return this;
    }

    @Override
    public String toString() {
        // Gson serialises every field, including the inherited ones and the nested status objects.
        // A new Gson instance is built on each call.
        return new Gson().toJson(this);
    }

    /**
     * Copies a server VehicleStatus into this object and returns this. A null remoteBean leaves
     * everything unchanged. Null strings become empty, and only the battery range is set, from the
     * distance value with 0 as the default. A zero heat value maps to 2 and any nonzero value maps
     * to 1, matching the 1/2 convention of the heat fields. keyInfo selects the key whose RKE link
     * decides the trunk state.
     */
    public UspVehicleStatus transRemoteToUspBean(VehicleStatus remoteBean, String keyInfo) {
        if (remoteBean != null) {
            setChargeLevelPct(remoteBean.getChargeLevelPct() == null ? "" : remoteBean.getChargeLevelPct());
            setBatteryDistanceToEmpty(NumberUtils.toInt(remoteBean.getDistanceToEmpty(), 0));
            setDoorOpen(remoteBean.isDoorOpen());
            setDrvHeatSts(remoteBean.getDrvHeatSts() == 0 ? 2 : 1);
            setLocationAddress(remoteBean.getLocationAddress() == null ? "" : remoteBean.getLocationAddress());
            setLatitude(remoteBean.getLatitude() == null ? "" : remoteBean.getLatitude());
            setLongitude(remoteBean.getLongitude() == null ? "" : remoteBean.getLongitude());
            setParkTime(remoteBean.getParkTime());
            setPassHeatingSts(remoteBean.getPassHeatingSts() != 0 ? 1 : 2);
            setPreClimateActive(remoteBean.getPreClimateActive());
            setSteerWhlHeatgAvlSts(remoteBean.getSteerWhlHeatgAvlSts());
            setUpdateTime(remoteBean.getUpdateTime() == null ? "" : remoteBean.getUpdateTime());
            setVin(remoteBean.getVin() == null ? "" : remoteBean.getVin());
            // Any window status other than the string "0" counts as open and is stored as position
            // 100. The string "0" stores 0.
            setWindowOpen(!remoteBean.getWindowOpenStatus().equals("0"));
            setInteriorTemp(String.valueOf(remoteBean.getAcTemperature()));
            //如果蓝牙连接 用rke上报状态
            boolean rkeConnectStatus = CCCCarKeyHelper.isRkeConnected(keyInfo);
            // With the RKE link up, the trunk state comes from an RKE query for button 500. If
            // that query fails, or its data is not an Integer, both trunk fields keep their
            // previous values.
            if (rkeConnectStatus) {
                Result trunkStatus = CCCCarKeyHelper.getRkeStatus(keyInfo, 500);
                Logger2.debug(TAG, "save CAR_TRUNK Rke status=" + trunkStatus.getData());
                if (trunkStatus.isSuccess()) {
                    Object data = trunkStatus.getData();
                    if (data instanceof Integer) {
                        int rkeStatus = (Integer) data;
                        // 1002 (open) ends up as open and unlocked, 1004 (unlocked) as closed and
                        // unlocked; every other code means closed and locked.
                        if (rkeStatus == 1002 || rkeStatus == 1004) {
                            setTrunkOpen(rkeStatus == 1002);
                            setTrunkLock(false);
                        } else {
                            setTrunkOpen(false);
                            setTrunkLock(true);
                        }
                    }
                }
            } else {
                // Without the RKE link the trunk is always stored as closed. It is stored as
                // locked only when the server's trunk status is "0"; any other string leaves it
                // unlocked.
                setTrunkOpen(false);
                setTrunkLock(remoteBean.getTrunkOpenStatus().equals("0"));
            }
            Logger2.debug(TAG, "save CAR_TRUNK status=" + isTrunkOpen() + " - " + isTrunkUnLock() + " rkeConnect=" + rkeConnectStatus);
        }
        return this;
    }

    /**
     * Applies one RKE report for a single button, where status 1002 means open and any other code
     * means closed. Button 500 sets the trunk open flag and always marks the trunk locked, 100
     * sets the door and 200 the window; other ids change nothing. Example: (500, 1002) stores open
     * and locked, so getTrunkBtnState returns 1002. (500, 1004) stores closed and locked, which
     * gives 1003.
     */
    public UspVehicleStatus updateRkeStatus(int btnId, int status) {
        boolean isOpen = (status == 1002);
        switch (btnId) {
            case 500:
                setTrunkOpen(isOpen);
                setTrunkLock(true);
                break;
            case 100:
                setDoorOpen(isOpen);
                break;
            case 200:
                setWindowOpen(isOpen);
                break;
        }
        return this;
    }
}
