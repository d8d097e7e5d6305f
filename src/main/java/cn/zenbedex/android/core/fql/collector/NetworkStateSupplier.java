package cn.zenbedex.android.core.fql.collector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class NetworkStateSupplier implements ThrowingSupplier {
    private Context mContext;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;

    public NetworkStateSupplier(Context context, ConnectivityManager manager, WifiManager manager1) {
        this.mContext = context;
        this.connectivityManager = manager;
        this.wifiManager = manager1;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getDnsServers2(this.mContext, this.connectivityManager, this.wifiManager);
    }
}
