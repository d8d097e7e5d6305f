// Stand-in for the device-data collector SDK's app-info helper (cn.zenbedex.android.core.fql.collector.SystemInfoProvider),
// which is not in the tree: the calling app's version name from the package manager.
package cn.zenbedex.android.core.fql.collector;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SystemInfoProvider {

    private SystemInfoProvider() {
    }

    public static String getPackageVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
