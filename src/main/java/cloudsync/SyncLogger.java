package cloudsync;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import log.Logger2;

/**
 * Log of the door-card cloud sync: its events and steps go to the app log under one tag. A worker
 * is registered for the length of its run, so each line says how many runs are going on (the
 * service runs one at a time; two would show a sync started twice).
 */
public final class SyncLogger {
    private static final String TAG = "CloudSync";
    private static final SyncLogger INSTANCE = new SyncLogger();

    /**
     * A set, so registering the same worker twice counts it once; copy-on-write lets runs register
     * and log from different threads.
     */
    private final Set<Object> running = new CopyOnWriteArraySet<>();

    private SyncLogger() {
    }

    public static SyncLogger getInstance() {
        return INSTANCE;
    }

    /** A milestone of the sync (start and end of the service's work). */
    public static void logEvent(String event) {
        Logger2.info(TAG, "[event] " + event);
    }

    /** A step of the sync. */
    public static void log(String msg) {
        Logger2.info(TAG, "[runs " + INSTANCE.running.size() + "] " + msg);
    }

    public void register(Object worker) {
        running.add(worker);
    }

    /**
     * Each register needs its unregister, or later lines go on counting a run that has ended.
     */
    public void unregister(Object worker) {
        running.remove(worker);
    }
}
