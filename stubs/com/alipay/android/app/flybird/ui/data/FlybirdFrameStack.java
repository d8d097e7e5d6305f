// Stand-in for the cashier SDK's com.alipay.android.app.flybird.ui.data.FlybirdFrameStack: the
// pages of one trade window, newest on top; a pushed frame is shown by the window manager; popping
// the top page shows the one below (true when none is left: the window closes).
package com.alipay.android.app.flybird.ui.data;

import java.util.ArrayDeque;
import java.util.Deque;

public class FlybirdFrameStack {
    public interface OnFrameChangedListener {
        void onFrameChanged(FlybirdWindowFrame frame);
    }

    private final Deque<FlybirdWindowFrame> frames = new ArrayDeque<>();
    private final OnFrameChangedListener listener;

    public FlybirdFrameStack(OnFrameChangedListener listener) {
        this.listener = listener;
    }

    public synchronized void pushFrame(FlybirdWindowFrame frame) {
        frames.push(frame);
        if (listener != null) {
            listener.onFrameChanged(frame);
        }
    }

    public synchronized FlybirdWindowFrame peekFrame() {
        return frames.peek();
    }

    public synchronized void clearDataStack() {
        frames.clear();
    }

    public synchronized boolean popTopWindowFrame() {
        frames.poll();
        FlybirdWindowFrame top = frames.peek();
        if (top != null && listener != null) {
            listener.onFrameChanged(top);
        }
        return top == null;
    }
}
