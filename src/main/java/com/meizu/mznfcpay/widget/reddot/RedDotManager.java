package com.meizu.mznfcpay.widget.reddot;

import com.meizu.mznfcpay.common.util.PreferenceUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The red dots that mark something new, one per channel (a number the pages agree on). A dot is
 * kept in the preferences until the page it points to is visited; listeners of a channel hear
 * when its dot comes or goes.
 */
public class RedDotManager {

    private static final String KEY_PREFIX = "red_dot_";
    private static final RedDotManager INSTANCE = new RedDotManager();

    private final Map<Integer, CopyOnWriteArraySet<RedDotListener>> listeners = new ConcurrentHashMap<>();

    public static RedDotManager getInstance() {
        return INSTANCE;
    }

    public static boolean isShowing(int channel) {
        return PreferenceUtils.getBoolean(KEY_PREFIX + channel, false);
    }

    /** Shows or hides the dot of a channel; its listeners hear only a change. */
    public static void setVisible(int channel, boolean visible) {
        // Compared with the stored value first, so repeating the current state neither writes the
        // preferences nor calls listeners.
        if (isShowing(channel) == visible) {
            return;
        }
        // Written before the listeners run, so a listener that calls isShowing sees the new state.
        PreferenceUtils.putBoolean(KEY_PREFIX + channel, visible);
        CopyOnWriteArraySet<RedDotListener> set = INSTANCE.listeners.get(channel);
        if (set != null) {
            for (RedDotListener l : set) {
                l.onRedDotChanged(visible);
            }
        }
    }

    public void addListener(int channel, RedDotListener listener) {
        // A copy-on-write set: listeners may add or remove listeners during a setVisible loop, and
        // a listener added twice is kept once.
        listeners.computeIfAbsent(channel, c -> new CopyOnWriteArraySet<>()).add(listener);
    }

    public void removeListener(int channel, RedDotListener listener) {
        CopyOnWriteArraySet<RedDotListener> set = listeners.get(channel);
        if (set != null) {
            set.remove(listener);
        }
    }

    public interface RedDotListener {
        void onRedDotChanged(boolean visible);
    }
}
