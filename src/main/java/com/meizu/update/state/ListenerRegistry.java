/*
 * Holds the static list of weakly referenced state listeners that UpdateStateManager reads when
 * broadcasting changes.
 */
package com.meizu.update.state;

import com.meizu.update.component.UpdateStateListener;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ListenerRegistry {
    private static LinkedList<WeakReference<UpdateStateListener>> listeners;

    public synchronized static LinkedList<WeakReference<UpdateStateListener>> getListeners() {
        return listeners;
    }
}
