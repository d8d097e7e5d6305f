/*
 * Exposes DeviceInfoCollector2.getBuildInfo as a ThrowingSupplier through one shared instance
 * created when the class loads.
 */
package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class SingletonSupplier2 implements ThrowingSupplier {
    private static SingletonSupplier2 instance = new SingletonSupplier2();

    /**
     * Package-private, so code in this package can still create separate instances besides the
     * shared one.
     */
    SingletonSupplier2() {
        super();
    }

    public static SingletonSupplier2 getInstance() {
        return instance;
    }

    @Override
    public Object get() {
        return DeviceInfoCollector2.getBuildInfo();
    }
}
