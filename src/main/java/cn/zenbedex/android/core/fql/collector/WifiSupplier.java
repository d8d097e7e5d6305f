package cn.zenbedex.android.core.fql.collector;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class WifiSupplier implements ThrowingSupplier<Object> {
    private final Context mContext;
    private final WifiManager wifiManager;

    public WifiSupplier(Context mContext, WifiManager wifiManager) {
        this.mContext = mContext;
        this.wifiManager = wifiManager;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getWifiScanResults(mContext, wifiManager);
    }
}
