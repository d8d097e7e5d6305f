package cn.zenbedex.android.core.fql.collector;

import android.content.Context;
import android.location.LocationManager;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class LocationSupplier implements ThrowingSupplier<Object> {
    private final Context mContext;
    private final LocationManager locationManager;

    public LocationSupplier(Context mContext, LocationManager locationManager) {
        this.mContext = mContext;
        this.locationManager = locationManager;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getLocationInfo(mContext, locationManager);
    }
}
