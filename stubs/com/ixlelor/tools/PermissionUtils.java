// Stand-in for the instalment-pay SDK's permission helper (outside code); only the members the SDK calls.
package com.ixlelor.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    private static boolean has(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        return has(context, Manifest.permission.ACCESS_FINE_LOCATION) || has(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasStoragePermission(Context context) {
        return has(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraPermission(Context context) {
        return has(context, Manifest.permission.CAMERA);
    }

    public static boolean hasReadContactsPermission(Context context) {
        return has(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasWriteContactsPermission(Context context) {
        return has(context, Manifest.permission.WRITE_CONTACTS);
    }

    public static boolean hasContactsPermission(Context context) {
        return hasReadContactsPermission(context);
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return has(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasCallPermission(Context context) {
        return has(context, Manifest.permission.CALL_PHONE);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** Camera and storage together, as the face check needs them. */
    public static void requestPermissions(Activity activity, int requestCode) {
        requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    public static void requestContactsPermission(Activity activity, int requestCode) {
        requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, requestCode);
    }
}
