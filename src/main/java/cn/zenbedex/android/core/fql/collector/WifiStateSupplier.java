package cn.zenbedex.android.core.fql.collector;

import android.content.Context;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class WifiStateSupplier implements ThrowingSupplier {
    private final Context mContext;
    private final WifiManager wifiManager;

    public WifiStateSupplier(Context context, WifiManager manager) {
        this.mContext = context;
        this.wifiManager = manager;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getWifiInfo(this.mContext, this.wifiManager);
    }
}
