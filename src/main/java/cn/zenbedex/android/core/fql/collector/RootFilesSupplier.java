package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class RootFilesSupplier implements ThrowingSupplier<Object> {
    private static RootFilesSupplier ourInstance = new RootFilesSupplier();

    public static RootFilesSupplier getInstance() {
        return ourInstance;
    }

    RootFilesSupplier() {
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.hasRootFiles();
    }
}
