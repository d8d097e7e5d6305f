/*
 * Runs an Android bound service that exposes one phone secure-element device to remote clients
 * through the ISeService Binder interface. onCreate builds the single ISeDevicePhoneImpl, and
 * onBind then hands every client the same stub. Clients list device names with getDevices and
 * fetch a device by passing one of those names to getDevice. getVersion reports this package's
 * versionCode as a string. Both getDevices and the device's own getName derive the name from the
 * handset model, so the two must stay in step for lookups to succeed.
 */
package com.meizu.tsmagent.snowball;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.tsmagent.server.DeviceInfo2;
import com.meizu.tsmagent.util.LogUtils2;
import com.meizu.tsmagent.se.SEManager;
import com.elterix.access.ISeDevice;
import com.elterix.access.ISeService;

/**
 *
 * ISE Service --> ISE Devices --> ISE Channels
 *
 */
public class SnowballAccessService extends Service {
    private static final String TAG = "SnowballAccessService";



    private SEManager seManager = null;
    /**
     * Filled in onCreate before any bind; getDevice searches only this array.
     */
    private ISeDevice[] devices;



    @Override
    public void onCreate () {
        super.onCreate();
        seManager = SEManager.getInstance(this, null);
        devices = new ISeDevice[1];
        // Exactly one device, so getDevices lists one name.
        devices[0] = new ISeDevicePhoneImpl(this);
    }

    @Override
    public IBinder onBind (Intent intent) {
        if (Constants.V) Log.d(TAG, String.format("onBind: action = %s", intent.getAction()));
        // Every action receives the same binder, so all clients share the devices array.
        return serviceBinder;
    }

    private IBinder serviceBinder = new ISeService.Stub() {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
            LogUtils2.log(TAG, "basicTypes");
        }

        @Override
        public String getVersion() throws RemoteException {
            LogUtils2.log(TAG, "getVersion");
            // Stays "-1" if the package lookup throws.
            String versionCode = "-1";
            try {
                String pkgName = getPackageName();
                PackageInfo packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
                // For example, versionCode 12 is returned as "12".
                versionCode = ""+packageInfo.versionCode;
                if (Constants.D) {
                    Log.d(TAG, String.format("package: %s, versionCode: %d, versionName: %s", pkgName,
                            packageInfo.versionCode, packageInfo.versionName));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return versionCode;
        }

        // provides only one device
        @Override
        public String[] getDevices () throws RemoteException {
            LogUtils2.log(TAG, "getDevices");

            String[] strArray;
            // These branches must produce the same string as ISeDevicePhoneImpl.getName for the
            // same model; otherwise getDevice finds nothing for the listed name.
            if("PRO 6 Plus".equals(DeviceInfo2.getModel()) || "m9690".equals(DeviceInfo2.getModel())) {
                strArray = new String[1];
                strArray[0] = "phone-MEIZU-PRO 6 Plus-00000004";
            } else if ("PRO 5".equals(DeviceInfo2.getModel())) {
                strArray = new String[1];
                strArray[0] = "phone-MEIZU-PRO 5-00000003";
            } else if("MX4 Pro".equals(DeviceInfo2.getModel())) {
                strArray = new String[1];
                strArray[0] = "phone-MEIZU-MX4 Pro-00000002";
            } else {
                Log.w(TAG, String.format("new phone type: %s", DeviceInfo2.getModel()));
                strArray = new String[1];
                strArray[0] = "phone-MEIZU-" + DeviceInfo2.getModel() + "-00000001";
            }

            return strArray;
        }

        @Override
        public ISeDevice getDevice (String deviceName) throws RemoteException {
            LogUtils2.log(TAG, String.format("getDevice: deviceName = %s", deviceName));
            ISeDevice device = null;
            if (deviceName != null) {
                for(ISeDevice d : devices) {
                    // Each comparison calls getName, which recomputes the name from the current
                    // model rather than using a stored value.
                    if(deviceName.equals(d.getName())) {
                        device = d;
                        break;
                    }
                }

                if (device == null) {
                    Log.w(TAG, String.format("getDevice: unknown device: %s", deviceName));
                }
            } else {
                Log.w(TAG, "The input param 'device' is null");
            }

            // Returns null both for a null name and for a name matching no device; the warning log
            // is the only signal that tells the two cases apart.
            return device;
        }
    };

}
