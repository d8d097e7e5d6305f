package com.ixlelor.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixlelor.base.SdkLogger;
import com.ixlelor.core.FqlPaySDK;

import java.util.ArrayList;

/**
 * In each constant, subType[i] pairs with perValue[i], so both arrays must have equal length.
 */
public enum PermissionType {
    LOCATION(1, new String[]{"1", "2"}, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}),
    /**
     * An empty subType matches any non-empty request string, so this permission is always
     * considered.
     */
    CAMERA(2, new String[]{""}, new String[]{"android.permission.CAMERA"}),
    STORAGE(3, new String[]{"1", "2"}, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}),
    MICROPHONE(4, new String[]{""}, new String[]{"android.permission.RECORD_AUDIO"}),
    CONTACTS(5, new String[]{"1", "2", "3"}, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"}),
    CALENDAR(6, new String[]{"1", "2"}, new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"}),
    PHONE(7, new String[]{"1", "2", "3", "4", "5", "6", "7"}, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE", "android.permission" +
            ".READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.USE_SIP", "android.permission.PROCESS_OUTGOING_CALLS", "com.android.voicemail.permission" +
            ".ADD_VOICEMAIL"}),
    SENSORS(8, new String[]{""}, new String[]{"android.permission.BODY_SENSORS"}),
    SMS(9, new String[]{"1", "2", "3", "4", "5", "6"}, new String[]{"android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android" +
            ".permission.RECEIVE_WAP_PUSH", "android.permission.RECEIVE_MMS", "android.permission.READ_CELL_BROADCASTS"});
    
    public String[] perValue;
    public String[] subType;
    public int value;

    private PermissionType(int i, String[] strArr, String[] strArr2) {
        this.value = i;
        this.subType = strArr;
        this.perValue = strArr2;
    }

    /**
     * Adds each permission whose subtype code occurs in str and is not yet granted. An empty str
     * or a null list adds nothing. Entries are appended without a duplicate check.
     */
    public void getPermissionList(ArrayList<String> arrayList, String str) {
        if (!TextUtils.isEmpty(str) && arrayList != null) {
            PackageManager packageManager = FqlPaySDK.getContext().getPackageManager();
            String packageName = FqlPaySDK.getContext().getPackageName();
            for (int i = 0; i < this.subType.length; i++) {
                String str2 = this.subType[i];
                String str3 = this.perValue[i];
                if (getAbleValue(str, str2) && !checkPermission(str3, packageManager, packageName)) {
                    arrayList.add(str3);
                }
            }
        }
    }

    private boolean getAbleValue(String str, String str2) {
        // This is a substring match, so "13" selects subtypes "1" and "3".
        return str.contains(str2) || "".equals(str2);
    }

    /**
     * Returns true only when the permission is granted. Any thrown error counts as not granted.
     * packageManager and str2 are used only below API 23.
     */
    public boolean checkPermission(String str, PackageManager packageManager, String str2) {
        try {
            Context context = FqlPaySDK.getContext();
            if (Build.VERSION.SDK_INT >= 23) {
                // 0 is PackageManager.PERMISSION_GRANTED.
                if (context.checkSelfPermission(str) != 0) {
                    return false;
                }
                return true;
            } else if (packageManager.checkPermission(str, str2) != 0) {
                return false;
            } else {
                return true;
            }
        } catch (Throwable th) {
            SdkLogger.errorWithThrowable("FqlPaySDK-Core", "checkPermission", th);
            return false;
        }
    }
}
