/*
 * Stand-in for the usage-stats app's offline AIDL callback com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback
 * (the maker's SDK, not served by any registry; the .aidl is not in the tree): the binder a package hands the
 * offline stats service. No member of it is called in the tree.
 */
package com.meizu.statsapp.v3.lib.plugin;

import android.os.IInterface;

public interface IVccOfflineStatsCallback extends IInterface {
}
