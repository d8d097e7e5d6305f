package sync;

import log.Logger2;

/**
 * Marks the span in which a page reads cards over NFC, so the log shows when reading was on.
 */
public final class SyncLoggerHolder {
    private static final String TAG = "SyncLogger";
    private static final SyncLoggerHolder INSTANCE = new SyncLoggerHolder();

    private boolean started;

    private SyncLoggerHolder() {
    }

    public static SyncLoggerHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // Repeated starts log once, and a stop with no start logs nothing. This is not counted:
        // one stop ends the span however many starts came before.
        if (!started) {
            started = true;
            Logger2.info(TAG, "start");
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            Logger2.info(TAG, "stop");
        }
    }
}
