package cn.zenbedex.android.core.fql.collector;

import android.content.Context;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class CarrierNameSupplier implements ThrowingSupplier<Object> {
    private final Context mContext;

    public CarrierNameSupplier(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getCarrierName(mContext);
    }
}
