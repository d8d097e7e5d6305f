/*
 * Stand-in for the usage-stats SDK's com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig (the maker's SDK,
 * not served by any registry): how one package's events are sent (active, when to flush, how many to cache,
 * how much mobile traffic to use), under its package key. Its columns are the ones the offline event store
 * writes; loadFromCursor reads them back.
 */
package com.meizu.statsapp.v3.lib.plugin.emitter;

import android.database.Cursor;

public class EmitterConfig {
    private final String pkgKey;
    private boolean active = true;
    private boolean flushOnStart = true;
    private boolean flushOnCharge = true;
    private boolean flushOnReconnect = true;
    private long flushDelayInterval;
    private int flushCacheLimit;
    private long flushMobileTrafficLimit;

    public EmitterConfig(String pkgKey) {
        this.pkgKey = pkgKey;
    }

    public void loadFromCursor(Cursor cursor) {
        active = cursor.getInt(cursor.getColumnIndexOrThrow("active")) == 1;
        flushOnStart = cursor.getInt(cursor.getColumnIndexOrThrow("flushOnStart")) == 1;
        flushOnCharge = cursor.getInt(cursor.getColumnIndexOrThrow("flushOnCharge")) == 1;
        flushOnReconnect = cursor.getInt(cursor.getColumnIndexOrThrow("flushOnReconnect")) == 1;
        flushDelayInterval = cursor.getLong(cursor.getColumnIndexOrThrow("flushDelayInterval"));
        flushCacheLimit = cursor.getInt(cursor.getColumnIndexOrThrow("flushCacheLimit"));
        flushMobileTrafficLimit = cursor.getLong(cursor.getColumnIndexOrThrow("flushMobileTrafficLimit"));
    }

    public String getPkgKey() {
        return pkgKey;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFlushOnStart() {
        return flushOnStart;
    }

    public boolean isFlushOnCharge() {
        return flushOnCharge;
    }

    public boolean isFlushOnReconnect() {
        return flushOnReconnect;
    }

    public long getFlushDelayInterval() {
        return flushDelayInterval;
    }

    public int getFlushCacheLimit() {
        return flushCacheLimit;
    }

    public long getFlushMobileTrafficLimit() {
        return flushMobileTrafficLimit;
    }

    @Override
    public String toString() {
        return "EmitterConfig{pkgKey=" + pkgKey + ", active=" + active + ", flushOnStart=" + flushOnStart
                + ", flushOnCharge=" + flushOnCharge + ", flushOnReconnect=" + flushOnReconnect
                + ", flushDelayInterval=" + flushDelayInterval + ", flushCacheLimit=" + flushCacheLimit
                + ", flushMobileTrafficLimit=" + flushMobileTrafficLimit + "}";
    }
}
