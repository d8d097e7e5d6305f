package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class BuildInfoSupplier implements ThrowingSupplier {
    private static BuildInfoSupplier INSTANCE = new BuildInfoSupplier();

    BuildInfoSupplier() {}

    public static BuildInfoSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getTimeInfo();
    }
}
