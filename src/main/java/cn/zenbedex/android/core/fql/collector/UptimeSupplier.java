package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class UptimeSupplier implements ThrowingSupplier {
    private static UptimeSupplier INSTANCE = new UptimeSupplier();

    UptimeSupplier() {}

    public static UptimeSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object get() throws Throwable {
        return DeviceInfoCollector2.collectClassLoaderInfo();
    }
}
