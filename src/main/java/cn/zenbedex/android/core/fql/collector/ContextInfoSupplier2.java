package cn.zenbedex.android.core.fql.collector;

import android.content.Context;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class ContextInfoSupplier2 implements ThrowingSupplier {
    private final Context mContext;

    public ContextInfoSupplier2(Context context) {
        this.mContext = context;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getAndroidId(this.mContext);
    }
}
