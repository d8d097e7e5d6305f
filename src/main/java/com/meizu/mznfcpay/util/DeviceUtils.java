package com.meizu.mznfcpay.util;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.log.Logger;

public class DeviceUtils {

    private static final String TAG = "DeviceUtil";
    /**
     * Devices with the shell fingerprint key use the home double-click setting; the others use the
     * power double-click setting. The enabled and disabled values 3 and 0 swap between the two
     * cases.
     */
    private static String doubleClickSettingKey = FlymeFeature.INSTANCE.isShellFingerprintKey() ? "home_double_click" : "power_double_click";
    private static int homeDoubleClickDefault = FlymeFeature.INSTANCE.isShellFingerprintKey() ? 3 : 0;
    private static int homeDoubleClickAlternate = FlymeFeature.INSTANCE.isShellFingerprintKey() ? 0 : 3;

    private static Boolean doubleClickSupported;
    /**
     * The result is cached after the first lookup. Support means the settings app's double-click
     * values array contains "3". A missing package, array or value gives false.
     */
    public static boolean isDoubleClickSupported() {
        if (doubleClickSupported == null) {
            try {
                Resources resource = MeizuPayApp.getInstance().getPackageManager().getResourcesForApplication("com.android.settings");
                if (resource != null) {
                    int resourceId = resource.getIdentifier("home_key_behavior_double_click_values", "array", "com.android.settings");
                    if (resourceId != Resources.ID_NULL) {
                        String[] values = resource.getStringArray(resourceId);
                        for (String value : values) {
                            if (TextUtils.equals(value, "3")) {
                                doubleClickSupported = true;
                                break;
                            }
                        }
                    }
                }
                if (doubleClickSupported == null) {
                    doubleClickSupported = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                doubleClickSupported = false;
                e.printStackTrace();
            }
        }
        return doubleClickSupported;
    }

    private static Boolean passwordVerifySupported;
    /**
     * The result is cached. It reads a bool resource from the settings app. A missing package or
     * resource, or a failed read, gives false.
     */
    public static boolean isPasswordVerifySupported() {
        if (passwordVerifySupported == null) {
            try {
                Resources resource = MeizuPayApp.getInstance().getPackageManager().getResourcesForApplication("com.android.settings");
                if (resource != null) {
                    int resourceId = resource.getIdentifier("support_screen_password_verify_on_lockscreen", "bool", "com.android.settings");
                    if (resourceId != Resources.ID_NULL) {
                        try {
                            passwordVerifySupported = resource.getBoolean(resourceId);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (passwordVerifySupported == null) {
                    passwordVerifySupported = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                passwordVerifySupported = false;
                e.printStackTrace();
            }
        }
        return passwordVerifySupported;
    }

    /**
     * With no context this reports enabled (true). A missing setting reads as -1, which never
     * equals the default value, so it reports disabled.
     */
    public static boolean isHomeDoubleClickEnabled(Context context) {
        ContentResolver resolver = context == null ? null : context.getContentResolver();
        boolean ret = true;
        if (resolver != null) {
            int settingVal = Settings.System.getInt(resolver, doubleClickSettingKey, -1);
            ret = settingVal == homeDoubleClickDefault;
            Log.d(TAG, "home double click settings:" + settingVal);
        }
        return ret;
    }


    public static boolean enableHomeDoubleClick(Context context) {
        return writeDoubleClickSetting(context, homeDoubleClickDefault);
    }

    public static boolean disableHomeDoubleClick(Context context) {
        return writeDoubleClickSetting(context, homeDoubleClickAlternate);
    }

    /**
     * Returns false when there is no resolver or when the write throws. Writing Settings.System
     * may need a write-settings grant.
     */
    private static boolean writeDoubleClickSetting(Context context, int mode) {
        boolean ret = false;

        try {
            ContentResolver resolver = context == null ? null : context.getContentResolver();
            if (resolver != null) {
                ret = Settings.System.putInt(resolver, doubleClickSettingKey, mode);
            }
        } catch (Exception e) {
            Log.w(TAG, "setup double click fail.");
        }

        return ret;
    }

    /*
    * check whether screen is locked,
    * return false means it is not locked.
    */
    public static boolean isScreenLocked(Context context) {
        boolean ret = false;
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard != null && keyguard.inKeyguardRestrictedInputMode()) {
            ret = true;
        }
        Logger.get(TAG).debug("isScreenLocked=[" + ret + "]");
        return ret;
    }

    /**
     * The context must not be null, and a null ConnectivityManager would throw here.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the screen is off (the device is not interactive).
     */
    public static boolean isScreenOff(Context context) {
        android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isInteractive();
    }

    /**
     * After signing in, the cards of the account are synced only where cards can live on the
     * phone, i.e. where NFC is supported.
     */
    public static boolean needsCardSync(Context context) {
        return com.meizu.mznfcpay.common.util.NfcUtils.isNfcSupported(context);
    }

    /**
     * A full-featured phone keeps cards on the phone (NFC): it offers every card kind and trade
     * type in the trade filters, where a phone without NFC has only the basic ones.
     */
    public static boolean isFullFeatured(Context context) {
        return isNfcSupported(context);
    }

    /** A phone of the home market (China): its system region is CN. */
    public static boolean isDomestic(Context context) {
        return RegionUtil.isChinaRegion();
    }

    /** True when the phone has NFC hardware the wallet can use. */
    public static boolean isNfcSupported(Context context) {
        return com.meizu.mznfcpay.common.util.NfcUtils.isNfcSupported(context);
    }

    /** Tells the listener when NFC is switched on or off, until unregisterNfcListener. */
    public static void registerNfcListener(Context context, com.meizu.mznfcpay.common.util.NfcStateHelper.NfcStateListener listener) {
        com.meizu.mznfcpay.common.util.NfcStateHelper.register(context, listener);
    }

    public static void unregisterNfcListener(Context context) {
        com.meizu.mznfcpay.common.util.NfcStateHelper.unregister(context);
    }

    /** True when NFC (card emulation where the phone has it) is switched on. */
    public static boolean isNfcEnabled(Context context) {
        return com.meizu.mznfcpay.common.util.NfcUtils.isNfcEnabled(context);
    }

    /**
     * Whether a card's CVV can be typed here: it is read through the card network's safety keyboard,
     * which comes with its TSM app (com.unionpay.tsmservice).
     */
    public static boolean isCvvSupported(Context context) {
        return com.meizu.mznfcpay.common.util.AppInstalledUtils.isInstalled(context, "com.unionpay.tsmservice");
    }

    /** A tablet: the screen is at least 600dp wide in its smallest direction. */
    public static boolean isPad(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** Whether the system has the smart card (card recommendation) service. */
    public static boolean hasSmartCardFeature(Context context) {
        return com.meizu.mznfcpay.common.util.AppInstalledUtils.isInstalled(context, "com.alnovia.smartcard");
    }

    /** The API level of the system the app runs on. */
    public static int getRomApiLevel(Context context) {
        return android.os.Build.VERSION.SDK_INT;
    }

    /** Bank cards are pay-code cards (not NFC cards) on devices without NFC. */
    public static boolean usesPaycodeCards(Context context) {
        return !com.meizu.mznfcpay.common.util.NfcUtils.isNfcSupported(context);
    }

    /** A developer build of the system (eng or userdebug). */
    public static boolean isDebugDevice() {
        return "eng".equals(android.os.Build.TYPE) || "userdebug".equals(android.os.Build.TYPE);
    }

    /**
     * Bluetooth for a feature the user switches on: the callback hears true when Bluetooth is on;
     * else the system asks the user to switch it on and the callback hears false (the screen reads
     * the state again later).
     */
    public static void requestBluetooth(android.app.Activity activity, com.meizu.mznfcpay.common.ResultCallback callback) {
        android.bluetooth.BluetoothManager btm = (android.bluetooth.BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        boolean on = btm != null && btm.getAdapter() != null && btm.getAdapter().isEnabled();
        if (!on) {
            MapEncoder.startActivitySafely(activity, new android.content.Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        callback.onResult((Object) on);
    }

    /** Passive (walk-up) car-key unlock needs UWB or Bluetooth LE on the phone. */
    public static boolean isPassiveUnlockSupported() {
        return com.meizu.mznfcpay.common.AppConfig.isUwbSupported()
                || com.meizu.mznfcpay.common.AppConfig.isBluetoothKeySupported();
    }
}
