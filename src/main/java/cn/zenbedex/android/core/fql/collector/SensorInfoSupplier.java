package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class SensorInfoSupplier implements ThrowingSupplier {
    private static SensorInfoSupplier INSTANCE = new SensorInfoSupplier();

    SensorInfoSupplier() {}

    public static SensorInfoSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getEmptyString();
    }
}
