/*
 * Eagerly created singleton that supplies DeviceInfoCollector2.getStorageInfo() each time get is
 * called; the constructor is package-private.
 */
package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

/**
 * 单例提供者，委托 {@link DeviceInfoCollector2#getStorageInfo()}
 */
public final class ModelProvider implements ThrowingSupplier {

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static ModelProvider INSTANCE = new ModelProvider();

    ModelProvider() {}

    public static ModelProvider getInstance() {
        return INSTANCE;
    }


    @Override
    public final Object get() {
        return DeviceInfoCollector2.getStorageInfo();
    }
}
