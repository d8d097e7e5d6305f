package com.meizu.mznfcpay.uwb;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The gates met in the current UWB ranging round, by logical link: filled while the phone talks
 * to a gate and emptied when the contention session stops.
 */
public final class UwbSessionRegistry {
    private static final UwbSessionRegistry INSTANCE = new UwbSessionRegistry();

    /**
     * A concurrent map, so clear() can run while another thread is adding gates.
     */
    private final ConcurrentHashMap<Integer, byte[]> gates = new ConcurrentHashMap<>();

    private UwbSessionRegistry() {
    }

    public static UwbSessionRegistry getInstance() {
        return INSTANCE;
    }

    public void clear() {
        gates.clear();
    }
}
