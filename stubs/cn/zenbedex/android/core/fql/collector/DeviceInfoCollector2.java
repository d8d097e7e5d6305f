// Stand-in for the device-data collector SDK's collector functions (cn.zenbedex.android.core.fql.collector.DeviceInfoCollector2),
// which are not in the tree. Where the name says one plain platform value, it is read; the others
// (composite records whose format the tree does not show, and the SDK's own probes) collect
// nothing and give null, which the report leaves out.
package cn.zenbedex.android.core.fql.collector;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public final class DeviceInfoCollector2 {

    private DeviceInfoCollector2() {
    }

    public static String getFilesDirPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String isAdbEnabled(Context context) {
        return String.valueOf(Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getTimeInfo() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getEmptyString() {
        return "";
    }

    public static String getCollectFlags(Context context) {
        return null;
    }

    public static String getAppInfo(Context context) {
        return null;
    }

    public static String getConfigE() {
        return null;
    }

    public static String getInstalledAppIds(Context context) {
        return null;
    }

    public static String getLocationInfo(Context context, LocationManager locationManager) {
        return null;
    }

    public static String getStorageInfo() {
        return null;
    }

    public static String getDnsServers2(Context context, ConnectivityManager connectivityManager, WifiManager wifiManager) {
        return null;
    }

    public static String getRunningTasks(Context context, ActivityManager activityManager) {
        return null;
    }

    public static String getDebugFlags() {
        return null;
    }

    public static String hasRootFiles() {
        return null;
    }

    public static String getSimInfo(Context context) {
        return null;
    }

    public static String getBuildInfo() {
        return null;
    }

    public static String getSystemPropsInfo() {
        return null;
    }

    public static String getTimeZoneLocale(Context context) {
        return null;
    }

    public static String collectClassLoaderInfo() {
        return null;
    }

    public static String getWifiInfo(Context context, WifiManager wifiManager) {
        return null;
    }

    public static String getWifiScanResults(Context context, WifiManager wifiManager) {
        return null;
    }
}
