/*
 * Supplies device collection flags on demand by passing the stored Context to
 * DeviceInfoCollector2.getCollectFlags each time get is called.
 */
package cn.zenbedex.android.core.fql.collector;

import android.content.Context;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

/**
 * 委托 {@link DeviceInfoCollector2#getCollectFlags(Context)}
 */
public final class AppContextProvider implements ThrowingSupplier {

    private final Context mContext;

    public AppContextProvider(Context context) {
        this.mContext = context;
    }

    @Override
    public final Object get() {
        // Nothing is cached, so every call recomputes the flags.
        return DeviceInfoCollector2.getCollectFlags(mContext);
    }
}
