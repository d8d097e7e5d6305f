// Stand-in for the device-data collector SDK's box helper (cn.zenbedex.android.shell.fql.utils.BoxUtil),
// which is not in the tree: gives the box as JSON text. The collected part in it was already cut
// to the limit by the core (DeviceInfoCollector.toText), so nothing more is cut here.
package cn.zenbedex.android.shell.fql.utils;

import org.json.JSONObject;

public final class BoxUtil {

    private BoxUtil() {
    }

    public static String limitBox(JSONObject box, int limit) {
        return box.toString();
    }
}
