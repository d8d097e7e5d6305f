/*
 * Keeps city coordinates, the chosen city name, the last LBS update time, device identifiers and
 * an anti-scene JSON in one private SharedPreferences file, and serves the city data through
 * UserInfoProvider. A lazily created singleton opens that file once, in its constructor, from the
 * SDK context, so that context must be ready before the first getInstance call. Every setter
 * writes with apply(), which updates the in-memory preferences at once and queues the disk write.
 * The IMEI is also held in a static field, so repeated reads skip the preferences lookup.
 */
package com.ixlelor.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixlelor.core.FqlPaySDK;
import com.ixlelor.net.provider.UserInfoProvider;

/**
 * 配置集中存储类
 * 基于 SharedPreferences 存储配置，IMEI 额外使用内存缓存。
 * 同时实现 UserInfoProvider 接口，提供城市经纬度与城市名称。
 *
 * 采用 DCL 单例模式，确保线程安全。
 */
public class ConfigStore implements UserInfoProvider {

    /** 配置存储名称 */
    private static final String PREFS_NAME = "IxlelorConfig";

    /** 单例实例 */
    private static volatile ConfigStore instance;

    /** SharedPreferences 引用 */
    private SharedPreferences prefs;

    /** IMEI 内存缓存，避免重复读取 SharedPreferences */
    private static String cachedImei = "";

    /**
     * 获取单例实例
     */
    public static ConfigStore getInstance() {
        // Double-checked locking: the unsynchronized check keeps later calls lock-free, and the
        // volatile field stops another thread from seeing a half-built instance.
        if (instance == null) {
            synchronized (ConfigStore.class) {
                if (instance == null) {
                    // The constructor opens the preferences, so the first call fails if the SDK
                    // context is not yet available.
                    instance = new ConfigStore();
                }
            }
        }
        return instance;
    }

    private ConfigStore() {
        initPrefs();
    }

    /**
     * 初始化 SharedPreferences
     */
    private void initPrefs() {
        // MODE_PRIVATE limits the file to this app's user ID.
        prefs = FqlPaySDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** 获取城市经度 */
    @Override
    public String getCityLongitude() {
        // Returns "" when the key is absent. Passing null to a SharedPreferences putString removes
        // the key, so a null set also reads back as "".
        return prefs.getString(PrefKeys.CITY_LONGITUDE_KEY, "");
    }

    /** 设置城市经度 */
    public void setCityLongitude(String longitude) {
        prefs.edit().putString(PrefKeys.CITY_LONGITUDE_KEY, longitude).apply();
    }

    /** 获取城市纬度 */
    @Override
    public String getCityLatitude() {
        return prefs.getString(PrefKeys.CITY_LATITUDE_KEY, "");
    }

    /** 设置城市纬度 */
    public void setCityLatitude(String latitude) {
        prefs.edit().putString(PrefKeys.CITY_LATITUDE_KEY, latitude).apply();
    }

    /** 获取选择的城市名称 */
    @Override
    public String getChooseCityName() {
        return prefs.getString(PrefKeys.CHOOSE_CITY_NAME_KEY, "");
    }

    /** 设置选择的城市名称 */
    public void setChooseCityName(String cityName) {
        prefs.edit().putString(PrefKeys.CHOOSE_CITY_NAME_KEY, cityName).apply();
    }

    /** 获取 LBS 更新时间戳 */
    public long getLbsUpdateTime() {
        // Reads 0 until a timestamp has been stored.
        return prefs.getLong(PrefKeys.LBS_UPDATE_TIME_KEY, 0);
    }

    /** 设置 LBS 更新时间戳 */
    public void setLbsUpdateTime(long timestamp) {
        prefs.edit().putLong(PrefKeys.LBS_UPDATE_TIME_KEY, timestamp).apply();
    }

    /**
     * 获取 IMEI
     * 优先使用内存缓存，其次从 SharedPreferences 读取
     */
    public String getImei() {
        // The cache is used only when non-empty, so an empty cache sends every call back to
        // preferences until a non-empty value exists.
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        cachedImei = prefs.getString(PrefKeys.STORE_IMEI_KEY, "");
        return cachedImei;
    }

    /**
     * 设置 IMEI
     * 同时更新内存缓存和 SharedPreferences
     */
    public void setImei(String imei) {
        // The cache is set before the write, so getImei returns the new value at once. Setting ""
        // empties the cache and the next read falls back to the stored "".
        cachedImei = imei;
        prefs.edit().putString(PrefKeys.STORE_IMEI_KEY, imei).apply();
    }

    /** 设置设备指纹 */
    public void setDeviceFingerprint(String fingerprint) {
        prefs.edit().putString(PrefKeys.STORE_DEVICE_FINGERPRINT_KEY, fingerprint).apply();
    }

    /** 获取设备指纹 */
    public String getDeviceFingerprint() {
        return prefs.getString(PrefKeys.STORE_DEVICE_FINGERPRINT_KEY, "");
    }

    /** 获取防刷场景 JSON */
    public String getAntiSceneJson() {
        return prefs.getString(PrefKeys.ANTI_SCENE_JSON_KEY, "");
    }

    /** 设置防刷场景 JSON */
    public void setAntiSceneJson(String json) {
        // Null or empty JSON is ignored and the previous value is kept, so this setter cannot
        // clear the stored JSON.
        if (!TextUtils.isEmpty(json)) {
            prefs.edit().putString(PrefKeys.ANTI_SCENE_JSON_KEY, json).apply();
        }
    }
}
