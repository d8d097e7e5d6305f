/*
 * Stand-in for the maker's TSM common library com.meizu.tsmcommon.service.ServiceHolder (not in the tree, not
 * served by any registry): the process-wide lock a caller waits on until the SE service has connected (the
 * connect callback releases it).
 */
package com.meizu.tsmcommon.service;

import java.util.concurrent.Semaphore;

public final class ServiceHolder {
    private static final ServiceHolder INSTANCE = new ServiceHolder();

    private final ServiceLock serviceLock = new ServiceLock();

    private ServiceHolder() {
    }

    public static ServiceHolder getInstance() {
        return INSTANCE;
    }

    public ServiceLock getServiceLock() {
        return serviceLock;
    }

    /** A binary signal: acquire waits until a release has been given, then takes it. */
    public static final class ServiceLock {
        private final Semaphore permits = new Semaphore(0);

        public void acquire() {
            permits.acquireUninterruptibly();
        }

        public void release() {
            permits.release();
        }
    }
}
