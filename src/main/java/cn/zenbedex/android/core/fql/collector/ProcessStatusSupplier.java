package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class ProcessStatusSupplier implements ThrowingSupplier {
    private static ProcessStatusSupplier INSTANCE = new ProcessStatusSupplier();

    ProcessStatusSupplier() {}

    public static ProcessStatusSupplier getInstance() {
        return INSTANCE;
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getDebugFlags();
    }
}
