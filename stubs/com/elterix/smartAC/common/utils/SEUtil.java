// Stand-in for the smart access-card (door-card) SDK's helper com.elterix.smartAC.common.utils.SEUtil (outside code, not in
// the tree). Door-card applets are known by app code and by instance AID; the table of both is the one the wallet itself
// registers for its door cards (entrancecard.model.AppInfoRegistry, ten slots), so this helper reads that table. An
// applet that reports its version (CommandUtil's version command) takes the local sector-write commands; one that
// reports none is updated through the server's script.
package com.elterix.smartAC.common.utils;

import com.meizu.mznfcpay.entrancecard.model.AppInfo;
import com.meizu.mznfcpay.entrancecard.model.AppInfoRegistry;

public final class SEUtil {
    private static final int SLOTS = 10;

    private SEUtil() {
    }

    public static String getFirstAppCode() {
        AppInfo first = AppInfoRegistry.getAppInfo(0);
        return first == null ? null : first.appCode;
    }

    public static String getAppCodeByAID(String aid) {
        for (int i = 0; i < SLOTS; i++) {
            AppInfo info = AppInfoRegistry.getAppInfo(i);
            if (info != null && info.instanceID != null && info.instanceID.equalsIgnoreCase(aid)) {
                return info.appCode;
            }
        }
        return null;
    }

    public static String getAIDByAppCode(String appCode) {
        for (int i = 0; i < SLOTS; i++) {
            AppInfo info = AppInfoRegistry.getAppInfo(i);
            if (info != null && info.appCode != null && info.appCode.equals(appCode)) {
                return info.instanceID;
            }
        }
        return null;
    }

    public static boolean allowUpgradeByCmd(String appletVersion) {
        return appletVersion != null && !appletVersion.isEmpty();
    }
}
