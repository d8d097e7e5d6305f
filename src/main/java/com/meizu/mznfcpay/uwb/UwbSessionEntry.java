package com.meizu.mznfcpay.uwb;

import android.uwb.RangingSession;

/**
 * One opened UWB ranging session of the transit gate flow: the platform session, its state, the
 * controller's handle for it and the callback that serves it. Each change gives a new entry.
 */
public final class UwbSessionEntry {

    public enum SessionState {
        Idle,
        Active,
        Deinitialized
    }

    private final RangingSession session;
    private final SessionState state;
    private final int handle;
    private final BusCardUwbMgr.SessionCallback callback;

    /**
     * A new entry starts Idle, with handle 0 and no callback, until withState, withHandle and
     * withCallback set them.
     */
    public UwbSessionEntry(RangingSession session) {
        this(session, SessionState.Idle, 0, null);
    }

    private UwbSessionEntry(RangingSession session, SessionState state, int handle,
                            BusCardUwbMgr.SessionCallback callback) {
        this.session = session;
        this.state = state;
        this.handle = handle;
        this.callback = callback;
    }

    /**
     * Each with-method returns a copy with one field changed and leaves this entry untouched. The
     * holder must store the returned entry, or the change is lost.
     */
    public UwbSessionEntry withState(SessionState state) {
        return new UwbSessionEntry(session, state, handle, callback);
    }

    public UwbSessionEntry withHandle(int handle) {
        return new UwbSessionEntry(session, state, handle, callback);
    }

    public UwbSessionEntry withCallback(BusCardUwbMgr.SessionCallback callback) {
        return new UwbSessionEntry(session, state, handle, callback);
    }

    public RangingSession getSession() {
        return session;
    }

    public SessionState getState() {
        return state;
    }

    public int getHandle() {
        return handle;
    }

    public BusCardUwbMgr.SessionCallback getCallback() {
        return callback;
    }
}
