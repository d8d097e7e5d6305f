/*
 * Gets one GPS fix from LocationManager and delivers it, converted to BD09LL, to a single
 * listener. start either answers from the static lastLocation cache or registers for GPS updates
 * on the main Looper. The first fix removes the updates, is reverse-geocoded for its address,
 * converted through the server and stored in ConfigStore and the cache before the listener is
 * told. notifyListener clears the listener, so later results from the same fetcher reach nobody,
 * and stop only unregisters from GPS.
 */
package com.ixlelor.lbs;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ixlelor.base.ConfigStore;
import com.ixlelor.base.SdkLogger;
import com.ixlelor.errorreport.ErrorReporter;
import com.ixlelor.tools.PermissionUtils;
import com.ixlelor.tools.StringUtil;

import java.util.List;
import java.util.Locale;

/**
 * 执行系统GPS定位操作
 *
 */
public class SystemLocationFetcher {

    /**
     * Static, so a fix obtained by any fetcher is reused by every later start(true) for the life
     * of the process.
     */
    private static FqlLocation lastLocation = null;

    public SystemLocationFetcher(Context context) {
        this.context = context;
    }

    public SystemLocationFetcher setListener(FqlLbsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 开始自己的定位
     *
     * @param onlyLastLoc 是否只用上一次定位的坐标
     */
    public void start(boolean onlyLastLoc) {

        // The cache check comes before the context and permission checks, so a cached fix is
        // returned even with a null context or no permission.
        if (onlyLastLoc && lastLocation != null) {
            notifyListener(true, lastLocation);
            return;
        }

        if (context == null) {
            notifyListener(false, null);
            return;
        }

        // From here on, the application context is used for the location service and for Geocoder
        // instead of the caller's context.
        context = context.getApplicationContext();
        // Without permission, requestLocationUpdates would throw SecurityException, so the
        // listener gets failure first.
        if (!PermissionUtils.hasLocationPermission(context)) {
            //这里必须要进行权限检查
            notifyListener(false, null);
            return;
        }

        //当前线程没有Looper时先准备一个
        try {
            if (Looper.myLooper() == null) {
                // Updates are delivered on the main Looper, so callbacks arrive even though
                // prepare doesn't start the loop on a background thread.
                Looper.prepare();
            }
        } catch (Throwable e) {
            //IGNORE
        }

        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (isGPSEnabled) {
                // With 1000 ms and 0 m, updates may arrive about once a second whether or not the
                // device moves, until the first fix removes them.
                long minTimeMillis = 1000; //毫秒
                float minDistanceMeters = 0; //米
                locationListener = createLocationListener();
                // Passing the main Looper means onLocationChanged runs on the main thread,
                // whichever thread called start.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, minDistanceMeters, locationListener, Looper.getMainLooper());
                SdkLogger.info("FqlPaySDK-LBS", "requestLocationUpdates...");
            } else {
                // Only the GPS provider is tried; if it is off, the listener gets failure at once.
                SdkLogger.info("FqlPaySDK-LBS", "GPS provider is not enabled");
                notifyListener(false, null);
            }
        } catch (Throwable e) {
            SdkLogger.errorWithThrowable("FqlPaySDK-LBS", "startLoc failed !", e);
            ErrorReporter.getInstance().reportThrowable(90000000, e, 0);
        }
    }

    public void stop() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private LocationListener createLocationListener() {
        LocationListener locationListener = new LocationListener() {


            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(final Location location) {
                SdkLogger.info("FqlPaySDK-LBS", "onLocationChanged: " + location);
                final LocationListener listenerSelf = this;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        handleLocation(location, listenerSelf);
                    }
                };
                // Processing includes geocoding and a network conversion, so it is moved off the
                // main thread; a callback already on another thread runs it inline.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    new Thread(r).start();
                } else {
                    r.run();
                }
            }
        };
        return locationListener;
    }

    private void handleLocation(Location location, LocationListener locationListener) {
        if (location == null) {
            notifyListener(false, null);
        } else {
            // Updates queued before the removal can still reach here; each one recomputes and
            // rewrites the cache, but notifyListener delivers only the first result.
            if (locationManager != null && locationListener != null) {
                //移除监听，后面可能还会再次调用
                locationManager.removeUpdates(locationListener);
            }

            // GPS fixes are WGS84, which convertToBd09llFromServerOrLocal sends to the server, so
            // this method blocks on network I/O.
            FqlLocation sourceFqlLocation = new FqlLocation(MyCoordinateType.WGS84);
            sourceFqlLocation.setLongitude(location.getLongitude());
            sourceFqlLocation.setLatitude(location.getLatitude());
            // Asks for at most one address; a Geocoder failure is logged and leaves every address
            // field null.
            List<Address> listAddress = geocode(location, 1);
            if (listAddress != null && listAddress.size() > 0) {
                Address add = listAddress.get(0);
                if (add != null) {
                    sourceFqlLocation.setCountry(add.getCountryName());
                    sourceFqlLocation.setProvince(add.getAdminArea());
                    // Maps locality to city and postal code to street number, following these
                    // setters.
                    sourceFqlLocation.setCity(add.getLocality());
                    sourceFqlLocation.setDistrict(add.getSubLocality());
                    sourceFqlLocation.setStreet(add.getThoroughfare());
                    sourceFqlLocation.setStreetNumber(add.getPostalCode());
                }
            }

            SdkLogger.info("FqlPaySDK-LBS", "sourceLocation: " + sourceFqlLocation);

            //转换为百度坐标
            FqlLocation resultFqlLocation = sourceFqlLocation.convertToBd09llFromServerOrLocal();
            // Null means the server conversion failed; the cache and ConfigStore then keep their
            // previous values.
            if (resultFqlLocation == null) {
                notifyListener(false, null);
            } else {
                //更新缓存
                ConfigStore config = ConfigStore.getInstance();
                config.setCityLongitude(StringUtil.formatDecimal(resultFqlLocation.getLongitude(), 6));
                config.setCityLatitude(StringUtil.formatDecimal(resultFqlLocation.getLatitude(), 6));
                config.setChooseCityName(resultFqlLocation.getCity());
                config.setLbsUpdateTime(System.currentTimeMillis());
                notifyListener(true, resultFqlLocation);
                // Cached after notifying, so a listener that calls start re-entrantly won't see
                // this result yet.
                lastLocation = resultFqlLocation;
                SdkLogger.info("FqlPaySDK-LBS", "resultLocation: " + resultFqlLocation);
            }
        }
    }

    /**
     * Reports failure with a null location whenever result is false or fqlLocation is null, e.g.
     * (true, null) becomes (false, null).
     */
    private void notifyListener(boolean result, FqlLocation fqlLocation) {
        //检查listener不是null然后发送地点信息，然后把listener清空
        FqlLbsListener listener = this.listener;
        if (listener != null) {
            if (result && fqlLocation != null) {
                listener.onReceiveLocation(true, fqlLocation);
            } else {
                listener.onReceiveLocation(false, null);
            }
            this.listener = null; //因为是一次性的
        }
    }

    /**
     * 通过Geocoder根据坐标反查地址
     */
    private List<Address> geocode(Location loc, int num) {
        List<Address> rz = null;
        if (loc != null) {
            try {
                Geocoder g = new Geocoder(context, Locale.getDefault());
                rz = g.getFromLocation(loc.getLatitude(), loc.getLongitude(), num);
            } catch (Throwable e) {
                SdkLogger.errorWithThrowable("FqlPaySDK-LBS", "Geocoder", e);
            }
        }
        return rz;
    }

    private FqlLbsListener listener;
    private Context context;
    private LocationManager locationManager;
    private LocationListener locationListener;
}
