package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class SystemPropsSupplier implements ThrowingSupplier<Object> {
    private static SystemPropsSupplier ourInstance = new SystemPropsSupplier();

    public static SystemPropsSupplier getInstance() {
        return ourInstance;
    }

    SystemPropsSupplier() {
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getSystemPropsInfo();
    }
}
