/*
 * Keeps the current update state and download progress in static fields and broadcasts changes to
 * the listeners in ListenerRegistry. The update methods notify every live listener first and store
 * the new value afterwards. Nothing is sent when the value is unchanged, and cleared weak
 * references are skipped.
 */
package com.meizu.update.state;

import com.meizu.update.component.UpdateStateListener;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class UpdateStateManager {

    /**
     * Both start at 0 and are read and written only through the synchronized accessors, under the
     * class lock.
     */
    private static int state = 0;
    private static int progress = 0;

    public synchronized static void setState(int state) {
        if (UpdateStateManager.state != state) {
            UpdateStateManager.state = state;
        }
    }

    public synchronized static int getState() {
        return UpdateStateManager.state;
    }

    // 进度限制在0到100之间
    public synchronized static void setProgress(int progress) {
        if (progress < 0) {
            UpdateStateManager.progress = 0;
        } else if (progress > 100) {
            UpdateStateManager.progress = 100;
        } else {
            if (progress != UpdateStateManager.progress) {
                UpdateStateManager.progress = progress;
            }
        }
    }

    public synchronized static int getProgress() {
        return UpdateStateManager.progress;
    }

    public static void updateState(int newState) {
        // Listeners are told before setState runs, so a listener that calls getState during the
        // callback still sees the old value.
        if (newState != UpdateStateManager.getState()) {
            LinkedList<WeakReference<UpdateStateListener>> listeners = ListenerRegistry.getListeners();
            if (listeners != null) {
                for (int index = 0; index < listeners.size(); index++) {
                    WeakReference<UpdateStateListener> listenerReference = listeners.get(index);
                    UpdateStateListener listener = listenerReference.get();
                    if (listener != null) {
                        // enforceUpdate is always passed as false from here.
                        listener.onStateChanged(newState, false);
                    }

                }
            }

            UpdateStateManager.setState(newState);
        }
    }

    public static void updateProgress(int progress) {
        // The check uses the raw argument, so with 100 stored, a call with 150 notifies listeners
        // with 150, and setProgress then stores 100.
        if (UpdateStateManager.getProgress() != progress) {
            LinkedList<WeakReference<UpdateStateListener>> listeners = ListenerRegistry.getListeners();
            if (listeners != null) {
                for (int index = 0; index < listeners.size(); index++) {
                    WeakReference<UpdateStateListener> listenerReference = listeners.get(index);
                    UpdateStateListener listener = listenerReference.get();
                    if (listener != null) {
                        listener.onProgressChanged(progress);
                    }

                }
            }

            UpdateStateManager.setProgress(progress);
        }
    }

}
