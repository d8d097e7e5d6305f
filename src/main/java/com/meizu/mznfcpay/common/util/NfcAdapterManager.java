/*
 * Switches NFC on and off through reflective calls on the platform NfcAdapter and passes later
 * adapter state broadcasts on to registered listeners. If the adapter is already on, enable
 * reports STATE_ON to the listener at once. Otherwise it makes the call and, on success, keeps the
 * listener and registers one shared receiver on the application context. Each broadcast reaches
 * every listener as both a reader and a card-emulation state, and listeners marked removeAfterUse
 * drop out once they have seen the on state. release unregisters the receiver, and
 * NfcModeManager.release calls it as well.
 */
package com.meizu.mznfcpay.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.joor.Reflect;
import org.joor.ReflectException;

/**
 * Switches the whole NFC adapter on and off and listens to
 * "android.nfc.action.ADAPTER_STATE_CHANGED" for its state changes.
 */
public final class NfcAdapterManager {

    private static NfcAdapterManager instance = null;

    /**
     * Copy-on-write set: iteration runs over a snapshot, so dispatchState can remove a listener
     * while notifyListeners loops, and adding the same listener twice keeps one entry.
     */
    private Set<NfcModeManager.StateListener> listeners = new CopyOnWriteArraySet<>();
    private BroadcastReceiver stateReceiver;

    private static NfcAdapter getAdapter(Context context) {
        return NfcHelper.getNfcAdapter(context);
    }

    /**
     * Returns true when NFC is already on or when the reflective "enable" call returned true;
     * returns false for a missing adapter or a ReflectException.
     */
    public boolean enable(Context context, final NfcModeManager.StateListener listener) {
        NfcAdapter adapter = getAdapter(context);
        boolean result = false;
        if (adapter != null) {
            if (adapter.isEnabled()) {
                result = true;
                if (listener != null) {
                    // 3 is NfcAdapter.STATE_ON, so both callbacks get true; the listener is not
                    // added to the set in this branch, so its removeAfterUse removal does nothing.
                    dispatchState(listener, 3);
                }
                return result;
            } else {
                final String METHOD = "enable";
                try {
                    result = Reflect.on(adapter).call(METHOD).get();
                } catch (ReflectException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.w("MeizuPay: N_NfcAdapter", "enable() NfcAdapter is null");
        }
        // A listener is kept only when the switch was requested successfully, and it then learns
        // of the finished transition from the broadcast rather than from the return value.
        if (result && listener != null) {
            addListener(listener);
            registerStateReceiver(context);
        }
        return result;
    }

    /**
     * An adapter that is already off counts as success without a call, and no listener or receiver
     * is registered here.
     */
    public boolean disable(Context context) {
        NfcAdapter adapter = getAdapter(context);
        boolean result = false;
        if (adapter != null) {
            if (adapter.isEnabled()) {
                final String METHOD = "disable";
                try {
                    result = Reflect.on(adapter).call(METHOD).get();
                } catch (ReflectException e) {
                    e.printStackTrace();
                }
            } else {
                result = true;
            }
        } else {
            Log.w("MeizuPay: N_NfcAdapter", "disable() NfcAdapter is null");
        }
        return result;
    }

    public boolean isEnabled(Context context) {
        boolean result = false;
        NfcAdapter adapter = getAdapter(context);
        if (adapter != null) {
            result = adapter.isEnabled();
        }
        return result;
    }

    /**
     * Values 1 to 4 are the NfcAdapter constants STATE_OFF, STATE_TURNING_ON, STATE_ON and
     * STATE_TURNING_OFF; any other value is shown with its number, e.g. 7 gives "STATE_UNKNWON-7".
     */
    public static String stateName(int state) {
        String name;
        switch (state) {
            case 1:
                name = "STATE_OFF";
                break;
            case 2:
                name = "STATE_TURNING_ON";
                break;
            case 3:
                name = "STATE_ON";
                break;
            case 4:
                name = "STATE_TURNING_OFF";
                break;
            default:
                name = "STATE_UNKNWON-" + state;
        }
        return name;
    }

    public int getAdapterState(Context context) {
        int state;
        final String METHOD = "getAdapterState";

        NfcAdapter adapter = getAdapter(context);
        try {
            state = Reflect.on(adapter).call(METHOD).get();
        } catch (ReflectException e) {
            e.printStackTrace();
            // On a ReflectException the state falls back to 1, STATE_OFF.
            state = 1;
        }
        return state;
    }

    /**
     * Registers at most one receiver: stateReceiver stays set until release, so later calls find
     * it non-null and skip. Using the application context ties the registration to the application
     * rather than to the caller's context.
     */
    private void registerStateReceiver(final Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            synchronized (NfcModeManager.class) {
                if (stateReceiver == null) {
                    appContext.registerReceiver(stateReceiver = new BroadcastReceiver() {
                                                    @Override
                                                    public void onReceive(Context context, Intent intent) {
                                                        // A broadcast without the extra is treated as 1,
                                                        // off.
                                                        int state = intent.getIntExtra("android.nfc.extra.ADAPTER_STATE", 1);
                                                        Log.d("MeizuPay: N_NfcAdapter", "onReceive() state: " + stateName(state));

                                                        notifyListeners(state);
                                                    }
                                                }, new IntentFilter("android.nfc.action.ADAPTER_STATE_CHANGED"));
                }
            }
        }
    }


    private NfcAdapterManager() {
    }

    /**
     * Double-checked creation of the single instance.
     */
    public static NfcAdapterManager getInstance() {
        if (instance == null) {
            synchronized (NfcAdapterManager.class) {
                if (instance == null) {
                    instance = new NfcAdapterManager();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing when context is null or no receiver is registered. Listeners stay in the set
     * and are notified again once a later successful enable registers a new receiver.
     */
    public void release(Context context) {
        synchronized (NfcAdapterManager.class) {
            if (context != null) {
                if (stateReceiver != null) {
                    Context appContext = context.getApplicationContext();
                    appContext.unregisterReceiver(stateReceiver);
                    stateReceiver = null;
                }
            }
        }
    }

    private void notifyListeners(int state) {
        synchronized (listeners) {
            for (NfcModeManager.StateListener listener : listeners) {
                dispatchState(listener, state);
            }
        }
    }

    /**
     * Only state 3 counts as enabled, so transitional states such as 2 report false to both
     * callbacks. A removeAfterUse listener is dropped only on the enabled state, so it keeps
     * getting off and transitional states until NFC comes on.
     */
    private void dispatchState(NfcModeManager.StateListener listener, int state) {
        boolean enabled;
        enabled = state == 3;
        listener.onReaderStateChanged(enabled);
        listener.onCardEmulationStateChanged(enabled);
        if (enabled) {
            if (listener.removeAfterUse) {
                listeners.remove(listener);
            }
        }
    }

    public void addListener(NfcModeManager.StateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(NfcModeManager.StateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }
}
