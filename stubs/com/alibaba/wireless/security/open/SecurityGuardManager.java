/*
 * Stand-in for Alibaba's security-guard SDK entry com.alibaba.wireless.security.open.SecurityGuardManager (not served by
 * any registry). Its native components (AVMP, encrypted store) do not exist here: asking for one fails with
 * SecException, the answer of a device where the guard cannot start.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

public class SecurityGuardManager {
    private static SecurityGuardManager sInstance;

    private SecurityGuardManager() {
    }

    public static synchronized SecurityGuardManager getInstance(Context context) throws SecException {
        if (sInstance == null) {
            sInstance = new SecurityGuardManager();
        }
        return sInstance;
    }

    public com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent getDynamicDataStoreComp()
            throws SecException {
        throw new SecException("security guard component not available: dynamic data store", 1099);
    }

    public <T> T getInterface(Class<T> component) throws SecException {
        throw new SecException("security guard component not available: " + component.getSimpleName(), 1099);
    }
}
