/*
 * Stand-in for Alibaba's security-guard component com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent
 * (not served by any registry): the guard's encrypted key-value store. SecurityGuardManager hands out none here.
 */
package com.alibaba.wireless.security.open.dynamicdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IDynamicDataStoreComponent {
    String getString(String key) throws SecException;

    int putString(String key, String value) throws SecException;

    void removeString(String key) throws SecException;
}
