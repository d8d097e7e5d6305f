/*
 * Groups Android permissions into categories, each with an int value, short subtype codes and the
 * matching permission names at the same array index. getPermissionList walks one category's codes,
 * keeps those selected by the caller's subTypes string, and collects the permissions that
 * checkPermission reports as not granted, giving the caller the list still to request. Permission
 * state is read through the SDK's global context.
 */
package com.ixlelor.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixlelor.base.SdkLogger;
import com.ixlelor.core.FqlPaySDK;

import java.util.ArrayList;

public enum PermissionType {
    LOCATION(1, new String[]{"1", "2"}, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}),
    /**
     * A single empty code, which getAbleValue always treats as selected, so CAMERA's permission is
     * considered whenever subTypes is non-empty; MICROPHONE and SENSORS work the same way.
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
    
    /**
     * perValue and subType are parallel arrays: subType[i] selects perValue[i], so both must keep
     * the same length and order.
     */
    public String[] perValue;
    public String[] subType;
    public int value;

    private PermissionType(int value, String[] subType, String[] perValue) {
        this.value = value;
        this.subType = subType;
        this.perValue = perValue;
    }

    /**
     * Adds each permission whose subtype code occurs in subTypes and is not yet granted. An empty subTypes
     * or a null list adds nothing. Entries are appended without a duplicate check.
     */
    public void getPermissionList(ArrayList<String> permissions, String subTypes) {
        if (!TextUtils.isEmpty(subTypes) && permissions != null) {
            PackageManager packageManager = FqlPaySDK.getContext().getPackageManager();
            String packageName = FqlPaySDK.getContext().getPackageName();
            // The loop runs over subType.length and indexes perValue with the same i, so a shorter
            // perValue would throw.
            for (int i = 0; i < this.subType.length; i++) {
                String code = this.subType[i];
                String permission = this.perValue[i];
                // For CONTACTS with subTypes "13", codes "1" and "3" match, so READ_CONTACTS and
                // GET_ACCOUNTS are added unless already granted, while code "2" is skipped.
                if (getAbleValue(subTypes, code) && !checkPermission(permission, packageManager, packageName)) {
                    permissions.add(permission);
                }
            }
        }
    }

    private boolean getAbleValue(String subTypes, String code) {
        // Matching is a substring test against the whole subTypes string, not a split into
        // separate codes.
        return subTypes.contains(code) || "".equals(code);
    }

    /**
     * Returns true only when the permission is granted. Any thrown error counts as not granted.
     * packageManager and packageName are used only below API 23.
     */
    public boolean checkPermission(String permission, PackageManager packageManager, String packageName) {
        try {
            Context context = FqlPaySDK.getContext();
            // From API 23 the check goes through Context.checkSelfPermission; earlier releases ask
            // the PackageManager about the given package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                return true;
            } else if (packageManager.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED) {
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
