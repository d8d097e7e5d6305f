package handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler that does not keep its owner (a service or screen) alive: the owner is held
 * weakly and handed to {@link #handleMessage} in {@link #owner}, null once the owner is gone or
 * {@link #release()} was called.
 */
public class WeakHandler<T> extends Handler {
    private WeakReference<T> ownerRef;
    protected T owner;

    public WeakHandler(T owner) {
        // Always the main looper, so messages are handled on the main thread whatever thread
        // creates the handler.
        super(Looper.getMainLooper());
        this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // owner is set only while a message is handled and cleared after it, even when handling
        // throws.
        owner = ownerRef.get();
        try {
            super.dispatchMessage(msg);
        } finally {
            owner = null;
        }
    }

    /** Drops the pending messages and the owner; later messages see no owner. */
    public void release() {
        removeCallbacksAndMessages(null);
        ownerRef.clear();
        owner = null;
    }
}
