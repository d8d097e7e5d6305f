package cn.zenbedex.android.core.fql.collector;

import cn.zenbedex.android.core.fql.supplier.function.ThrowingSupplier;

public final class SerialNumberSupplier implements ThrowingSupplier<Object> {
    private static SerialNumberSupplier ourInstance = new SerialNumberSupplier();

    public static SerialNumberSupplier getInstance() {
        return ourInstance;
    }

    SerialNumberSupplier() {
    }

    @Override
    public final Object get() {
        return DeviceInfoCollector2.getSerialNumber();
    }
}
