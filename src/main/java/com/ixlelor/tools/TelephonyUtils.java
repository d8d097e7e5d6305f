/*
 * Wraps TelephonyManager and Settings lookups to return device, SIM, network and cell identifiers
 * as strings, and adds a dial helper. Each TelephonyManager call goes through getTelephonyManager,
 * which yields null when PermissionUtils reports no phone-state permission. Each caller then
 * throws CustomPermissionException naming READ_PHONE_STATE, returns null, or returns an empty
 * string or map, depending on the method. Numbers are turned into strings by joining them with "".
 */
package com.ixlelor.tools;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.ixlelor.fql_pay.R;

import java.util.HashMap;

public class TelephonyUtils {

    /**
     * Returns null instead of the service when the permission check fails, so every caller must
     * handle null.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        TelephonyManager telephonyManager;
        if (PermissionUtils.hasPhoneStatePermission(context)) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } else {
            telephonyManager = null;
        }
        return telephonyManager;
    }

    /**
     * 检测手机状态 是否可用
     *
     * @param context
     * @return
     */
    public static boolean isPhoneAvailable(Context context) throws CustomPermissionException {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            // 无电话功能
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                return false;
            }
            return true;
        }
        // A missing permission is signalled by this exception rather than by false, so callers
        // cannot mistake it for a device without phone hardware.
        throw new CustomPermissionException(Manifest.permission.READ_PHONE_STATE);
    }

    public static String getPhoneNumber(Context context) throws CustomPermissionException {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            String phoneNo = telephonyManager.getLine1Number();
            // Joining with "" turns a null line number into the text "null", so this branch never
            // returns null.
            return "" + phoneNo;
        }
        throw new CustomPermissionException(Manifest.permission.READ_PHONE_STATE);
    }

    public static String getDeviceIdOrEmpty(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // Unlike getDeviceId, a missing permission gives "" here instead of null.
        String deviceId = "";
        if (telephonyManager != null) {
            String tempDeviceId = telephonyManager.getDeviceId();
            deviceId = "" + tempDeviceId;
        }
        return deviceId;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            String tempDeviceId = telephonyManager.getDeviceId();
            return "" + tempDeviceId;
        }
        return null;
    }

    public static String getSimSerialNumber(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            return "" + telephonyManager.getSimSerialNumber();
        }
        return null;
    }

    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            return "" + telephonyManager.getSubscriberId();
        }
        return null;
    }

    public static String getPhoneTypeString(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            return "" + telephonyManager.getPhoneType();
        }
        return null;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            return "" + telephonyManager.getSimOperator();
        }
        return null;
    }

    public static String getNetworkType(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager != null) {
            return "" + telephonyManager.getNetworkType();
        }
        return null;
    }

    /**
     * 获取设备唯一ID
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null value and any thrown error both give "", and surrounding whitespace is
            // trimmed.
            return androidId == null ? "" : androidId.trim();
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取运营商名字
     *
     * @param mContext
     * @return
     */
    public static String getOperatorName(Context mContext) throws CustomPermissionException {
        // Without permission, getImsi returns null, which TextUtils.isEmpty treats as empty, so
        // the result is "". With permission, the IMSI prefix picks one of three labels, and an
        // IMSI matching none of the prefixes returns null.
        String net = getImsi(mContext);
        String operatorName = null;
        if (!TextUtils.isEmpty(net)) {
            if (net.startsWith("46000") || net.startsWith("46002")) {
                operatorName = "移动";
            } else if (net.startsWith("46001")) {
                operatorName = "联通";
            } else if (net.startsWith("46003")) {
                operatorName = "电信";
            }
        } else {
            operatorName = "";
        }
        return operatorName;
    }

    /**
     * 启动拨号界面
     *
     * @param context 上下文环境
     * @param num     电话号码
     */
    public static void dialPhone(Context context, String num) {
        if (PermissionUtils.hasCallPermission(context)) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Without permission, hands a prompt string resource to
            // CustomPermissionException.gotoSystemSetting instead of dialing.
            CustomPermissionException.gotoSystemSetting(context, context.getString(R.string.ixlelor_request_phone_permission));
        }
    }


    public static HashMap<String, String> getCellLocationParams(Context ctx) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        try {
            TelephonyManager tm = getTelephonyManager(ctx);
            if (tm != null) {
                // The phone type picks the cast. CDMA gives base station, network and system ids
                // under "cid", "lac" and "sid"; any other type is treated as GSM and gives only
                // "cid" and "lac". A null location leaves the map empty.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) tm.getCellLocation();
                    if (cdmaCellLocation != null) {
                        int bsid = cdmaCellLocation.getBaseStationId();
                        int nwid = cdmaCellLocation.getNetworkId();
                        int systemId = cdmaCellLocation.getSystemId();
                        paramsMap.put("cid", "" + bsid);
                        paramsMap.put("lac", "" + nwid);
                        paramsMap.put("sid", "" + systemId);
                    }
                } else {
                    GsmCellLocation gsmCellLocation = (GsmCellLocation) tm.getCellLocation();
                    if (gsmCellLocation != null) {
                        int cid = gsmCellLocation.getCid();
                        int lac = gsmCellLocation.getLac();
                        paramsMap.put("cid", "" + cid);
                        paramsMap.put("lac", "" + lac);
                    }
                }
            }
        } catch (Exception ex) {

        }
        // Any exception, including a failed cast, is swallowed, so callers get an empty map but
        // never null.
        return paramsMap;
    }


}
