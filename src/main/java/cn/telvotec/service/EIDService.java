package cn.telvotec.service;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide hub between the eID engine and the eID open screen: the engine registers a
 * CreateCallback while another app waits for createeID, the screen tells how the creation ended.
 */
public class EIDService {
    private static final EIDService INSTANCE = new EIDService();

    /**
     * Iteration runs over a snapshot, so a callback may remove itself while being notified; adding
     * one twice keeps it once.
     */
    private final CopyOnWriteArraySet<CreateCallback> listeners = new CopyOnWriteArraySet<>();

    public static EIDService getInstance() {
        return INSTANCE;
    }

    public void addListener(CreateCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(CreateCallback listener) {
        listeners.remove(listener);
    }

    /** The open screen closed before an eID was created. */
    public void notifyCancel() {
        // Callbacks run on the caller's thread; one that throws keeps the rest from hearing.
        for (CreateCallback l : listeners) {
            l.onCancel();
        }
    }

    /** The open screen finished creating (success or not). */
    public void notifyCreateComplete(boolean success, String detail) {
        for (CreateCallback l : listeners) {
            l.onCreateComplete(success, detail);
        }
    }
}
