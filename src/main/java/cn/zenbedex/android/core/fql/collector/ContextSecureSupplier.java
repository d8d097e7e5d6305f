package cn.zenbedex.android.core.fql.collector;

import android.content.Context;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class ContextSecureSupplier implements ThrowingSupplier {
    private final Context mContext;

    public ContextSecureSupplier(Context context) {
        this.mContext = context;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getAppInfo(this.mContext);
    }
}
