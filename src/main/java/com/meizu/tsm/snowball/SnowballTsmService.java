/*
 * Runs a bound Android service that hands every client the same ISeService binder. onCreate builds
 * a one-element device array holding a phone-backed ISeDevice, and getDevice searches that array
 * by name. getDevices reports a fixed device name chosen from the model string returned by
 * NativeMzServerUtils. getVersion reports this package's versionCode as a string.
 */
package com.meizu.tsm.snowball;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.meizu.cardwallet.Constants;
import com.meizu.cardwallet.mzserver.NativeMzServerUtils;
import com.meizu.cardwallet.utils.LogUtil2;
import com.elterix.access.ISeDevice;
import com.elterix.access.ISeService;

public class SnowballTsmService extends Service {
    private static final String TAG = "SnowballTsmService";
    /**
     * Only filled in onCreate, so getDevice relies on the service lifecycle running onCreate
     * before any client can bind.
     */
    private ISeDevice[] devices;

    public SnowballTsmService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        devices = new ISeDevice[1];
        devices[0] = new ISeDevicePhoneImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Constants.V) {
            Log.d(TAG, "onBind: action = " + intent.getAction());
        }
        return serviceBinder;
    }

    /**
     * The initializer runs at construction, before onCreate. The anonymous class reads the outer
     * field when a call arrives, so it sees the array set later.
     */
    private IBinder serviceBinder = new ISeService.Stub() {
        @Override
        public String[] getDevices() throws RemoteException {
            if (Constants.D) {
                Log.d(TAG, "getDevices");
            }
            // This local array shadows the devices field and never touches it.
            String[] devices;
            // The model string is compared exactly and case-sensitively, and each known model maps
            // to a single fixed name. Any other model gets an empty array rather than null, so
            // callers can iterate the result without a null check.
            if ("PRO 6 Plus".equals(NativeMzServerUtils.getModel())) {
                devices = new String[]{"phone-MEIZU-PRO 6 Plus-00000004"};
            } else if ("PRO 5".equals(NativeMzServerUtils.getModel())) {
                devices = new String[]{"phone-MEIZU-PRO 5-00000003"};
            } else if ("MX4 Pro".equals(NativeMzServerUtils.getModel())) {
                devices = new String[]{"phone-MEIZU-MX4 Pro-00000002"};
            } else {
                Log.w(TAG, String.format("Unknown phone type: %s", NativeMzServerUtils.getModel()));
                devices = new String[0];
            }
            return devices;
        }

        @Override
        public String getVersion() throws RemoteException {
            // Stays "-1" if the package lookup fails. Otherwise a versionCode of 42 becomes "42".
            String version = "-1";
            try {
                String packageName = getPackageName();
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
                version = "" + packageInfo.versionCode;
                if (Constants.D) {
                    Log.d(TAG, String.format("package: %s, versionCode: %d, versionName: %s", packageName, packageInfo.versionCode, packageInfo.versionName));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Exceptions are logged and swallowed, so the binder call returns "-1" instead of
                // passing an error to the client.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return version;
        }

        @Override
        public ISeDevice getDevice(String device) throws RemoteException {
            LogUtil2.logDebug(TAG, String.format("getDevice: deviceName = %s", device));

            // A null name and a name that matches no device both log a warning and return null.
            // Matching uses exact equals against each device's getName().
            if (device != null) {
                for (ISeDevice d : devices) {
                    if (device.equals(d.getName())) {
                        return d;
                    }
                }
                Log.w(TAG, String.format("getDevice: unknown device: %s", device));
            } else {
                Log.w(TAG, "The input param 'device' is null");
            }

            return null;
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    };
}
