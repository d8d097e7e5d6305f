/*
 * Controls the NFC reader and card emulation separately where NfcAdapter offers card-emulation
 * methods, and falls back to the single adapter numbering otherwise. The singleton's constructor
 * checks once whether NfcAdapter has getCardEmulationState. That flag decides which action, extra
 * key and state numbers stateName, mapToLegacyState and the two static key helpers use. Enable and
 * disable first read the current state through reflective getters and skip the call when the
 * target state is already reached; otherwise they invoke the hidden adapter method, and a
 * successful enable keeps the listener and registers one shared receiver. That receiver reads both
 * states from each broadcast and passes them to all listeners.
 */
package com.meizu.mznfcpay.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.joor.Reflect;
import org.joor.ReflectException;

/**
 * Manages the NFC card emulation and reader states.
 *
 * NfcModeManager listens to the intent "android.nfc.action.NFC_AND_EMULATION_STATE_CHANGED"
 * to receive the state changes of card emulation and reader.
 */
public final class NfcModeManager {

    private static NfcModeManager instance = null;

    /**
     * Set once in the constructor: true when NfcAdapter declares a public getCardEmulationState
     * method.
     */
    private boolean cardEmulationSupported;

    /**
     * Copy-on-write, so dispatchReaderState may remove a listener while a notify loop runs.
     */
    private Set<StateListener> listeners = new CopyOnWriteArraySet<NfcModeManager.StateListener>();
    private BroadcastReceiver stateReceiver;
    /**
     * Last states seen by the getters, used only to log changes; they start at 0, so the first
     * read is logged unless it returns 0.
     */
    private int lastReaderState;
    private int lastCardEmulationState;


    /**
     * Follows isCardEmulationSupported like getStateChangedAction, so a receiver using both reads
     * the extra that matches the action; calling it creates the singleton if needed.
     */
    public static String getStateExtraKey() {
        return getInstance().isCardEmulationSupported() ?
                "android.nfc.extra.NFC_EMULATION_STATE" : "android.nfc.extra.ADAPTER_STATE";
    }

    public static String getStateChangedAction() {
        return getInstance().isCardEmulationSupported() ?
                "android.nfc.action.NFC_AND_EMULATION_STATE_CHANGED" : "android.nfc.action.ADAPTER_STATE_CHANGED";
    }

    private static NfcAdapter getAdapter(Context context) {
        return NfcHelper.getNfcAdapter(context);
    }

    /*
     * Reader
     */
    public boolean enableReader(Context context, final StateListener listener) {
        // The reader counts as on only in state 103; then the listener gets
        // onReaderStateChanged(true) at once and is not kept. Otherwise the reflective call's
        // boolean decides, and false covers a null adapter or a ReflectException.
        NfcAdapter adapter = getAdapter(context);
        boolean result = false;
        if (adapter != null) {
            if (isReaderEnabled(context)) {
                result = true;
                if (listener != null) {
                    dispatchReaderState(listener, result);
                }
                Log.d("MeizuPay: MzNfcAdapter", "enableReader() isReaderEnabled " + String.valueOf(result));
                return result;
            } else {
                try {
                    result = Reflect.on(adapter).call("").get();
                    Log.d("MeizuPay: MzNfcAdapter", "" + String.valueOf(result));
                } catch (ReflectException e) {
                    e.printStackTrace();
                    Log.d("MeizuPay: MzNfcAdapter", "" + e.getMessage());
                }
            }
        } else {
            Log.w("MeizuPay: MzNfcAdapter", "enableReader() NfcAdapter is null");
        }
        // The listener is added before the receiver is registered, so a broadcast right after
        // registration already finds it.
        if (result && listener != null) {
            addListener(listener);
            registerStateReceiver(context);
        }
        return result;
    }

    public boolean disableReader(Context context) {
        NfcAdapter adapter = getAdapter(context);
        boolean result = false;
        if (adapter != null) {
            // Only 101 counts as off, so a transitional state such as 102 still leads to the
            // reflective call.
            if (isReaderOff(context)) {
                result = true;
            } else {
                try {
                    result = Reflect.on(adapter).call("").get();
                    Log.d("MeizuPay: MzNfcAdapter", "disableReader() ret: " + String.valueOf(result));
                } catch (ReflectException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.w("MeizuPay: MzNfcAdapter", "disableReader() NfcAdapter is null");
        }
        return result;
    }

    public boolean isReaderEnabled(Context context) {
        switch (getReaderState(context)) {
            case 103:
                return true;
        }
        return false;
    }

    public boolean isReaderOff(Context context) {
        switch (getReaderState(context)) {
            case 101:
                return true;
        }
        return false;
    }

    /**
     * With split states, turning off (102, 106) maps to 4, on (103, 107) to 3, turning on (104,
     * 108) to 2, and every other value, including 101 and 105, to 1; so 107 becomes 3, NfcAdapter
     * STATE_ON. Without split states the value is returned unchanged.
     */
    public static int mapToLegacyState(int state) {
        if (getInstance().isCardEmulationSupported()) {
            switch (state) {
                case 102:
                case 106:
                    state = 4;
                    break;
                case 103:
                case 107:
                    state = 3;
                    break;
                case 104:
                case 108:
                    state = 2;
                    break;
                default:
                    state = 1;
            }
        }
        return state;
    }

    /**
     * One number reads differently depending on support: 103 gives "STATE_NFC_P2P_ON" with split
     * states and "STATE_UNKNWON-103" without, while 3 gives "STATE_ON" only without.
     */
    public static String stateName(int state) {
        String name;
        if (!getInstance().isCardEmulationSupported()) {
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
        } else {
            switch (state) {
                case 101:
                    name = "STATE_NFC_P2P_OFF";
                    break;
                case 102:
                    name = "STATE_TURNING_NFC_P2P_OFF";
                    break;
                case 103:
                    name = "STATE_NFC_P2P_ON";
                    break;
                case 104:
                    name = "STATE_TURNING_NFC_P2P_ON";
                    break;
                case 105:
                    name = "STATE_NFC_EMULATION_OFF";
                    break;
                case 106:
                    name = "STATE_TURNING_NFC_EMULATION_OFF";
                    break;
                case 107:
                    name = "STATE_NFC_EMULATION_ON";
                    break;
                case 108:
                    name = "STATE_TURNING_NFC_EMULATION_ON";
                    break;
                default:
                    name = "STATE_UNKNWON-" + state;
            }
        }
        return name;
    }

    /**
     * Any failure, a null adapter or a ReflectException, reports 101, the reader-off state;
     * isReaderOff then returns true and disableReader treats the reader as already off.
     */
    private int getReaderState(Context context) {
        NfcAdapter adapter = getAdapter(context);
        int state;
        if (adapter != null) {
            try {
                state = Reflect.on(adapter).call("").get();
            } catch (ReflectException e) {
                e.printStackTrace();
                state = 101;
            }
        } else {
            state = 101;
            Log.w("MeizuPay: MzNfcAdapter", "getReaderEnableState() NfcAdapter is null");
        }
        if (lastReaderState != state) {
            Log.d("MeizuPay: MzNfcAdapter", "" + stateName(state));
            lastReaderState = state;
        }
        return state;
    }

    /*
     * Card Emulation
     */
    boolean enableCardEmulation(Context context, final StateListener listener) {
        // Package-private. The flow matches enableReader but is keyed on state 107 and the hidden
        // "enableCardEmulation" method; when card emulation is already on, the listener only gets
        // onCardEmulationStateChanged(true) and is not kept.
        NfcAdapter adapter = getAdapter(context);
        boolean result = false;
        if (adapter != null) {
            if (isCardEmulationEnabled(context)) {
                result = true;
                if (listener != null) {
                    dispatchCardEmulationState(listener, result);
                }
                Log.d("MeizuPay: MzNfcAdapter", "enableCardEmulation() isCardEmulationEnabled, " + result);
                return result;
            } else {
                final String METHOD = "enableCardEmulation";

                try {
                    result = Reflect.on(adapter).call(METHOD).get();
                    Log.d("MeizuPay: MzNfcAdapter", METHOD + "() ret: " + String.valueOf(result));
                } catch (ReflectException e) {
                    e.printStackTrace();
                    Log.d("MeizuPay: MzNfcAdapter", METHOD + "() error: " + e.getMessage());
                }
            }
        } else {
            Log.w("MeizuPay: MzNfcAdapter", "enableCardEmulation() NfcAdapter is null");
        }
        // A listener kept here is removed after use only when a reader-on broadcast arrives,
        // because dispatchCardEmulationState never removes listeners.
        if (result && listener != null) {
            addListener(listener);
            registerStateReceiver(context);
        }
        return result;
    }

    public boolean disableCardEmulation(Context context) {
        NfcAdapter adapter = getAdapter(context);
        boolean result = false;
        if (adapter != null) {
            // Only 105 counts as off.
            if (isCardEmulationOff(context)) {
                result = true;
            } else {
                final String METHOD = "disableCardEmulation";

                try {
                    result = Reflect.on(adapter).call(METHOD).get();
                    Log.d("MeizuPay: MzNfcAdapter", METHOD + "() ret: " + String.valueOf(result));
                } catch (ReflectException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.w("MeizuPay: MzNfcAdapter", "disableCardEmulation() NfcAdapter is null");
        }
        return result;
    }

    boolean isCardEmulationEnabled(Context context) {
        switch (getCardEmulationState(context)) {
            case 107:
                return true;
        }
        return false;
    }

    boolean isCardEmulationOff(Context context) {
        switch (getCardEmulationState(context)) {
            case 105:
                return true;
        }
        return false;
    }

    /**
     * A null adapter always gives 101; after a ReflectException, supported models get 107 (on) and
     * others 101.
     */
    int getCardEmulationState(Context context) {
        NfcAdapter adapter = getAdapter(context);
        int state;
        if (adapter != null) {
            final String METHOD = "getCardEmulationState";

            try {
                state = Reflect.on(adapter).call(METHOD).get();
            } catch (ReflectException e) {
                e.printStackTrace();
                // Fall back to a default state when the reflective call fails
                if (NfcUtils.isSupportedModel())
                    state = 107;
                else
                    state = 101;

            }
        } else {
            state = 101;

            Log.w("MeizuPay: MzNfcAdapter", "getCardEmulationState() NfcAdapter is null");
        }
        if (lastCardEmulationState != state) {
            Log.d("MeizuPay: MzNfcAdapter", "getCardEmulationState() " + stateName(state));
            lastCardEmulationState = state;
        }
        return state;
    }

    private void registerStateReceiver(final Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            // Takes the same class lock that release takes, so registering and unregistering do
            // not interleave.
            synchronized (NfcModeManager.class) {
                if (stateReceiver == null) {
                    appContext.registerReceiver(stateReceiver = new BroadcastReceiver() {
                                                    @Override
                                                    public void onReceive(Context context, Intent intent) {
                                                        // Missing extras default to 105 and 101, the off
                                                        // states, so a broadcast that carries only one state
                                                        // reports the other as disabled.
                                                        int stateCardEmu = intent.getIntExtra("android.nfc.extra.NFC_EMULATION_STATE",
                                                                105);
                                                        int stateReader = intent.getIntExtra("android.nfc.extra.NFC_P2P_STATE",
                                                                101);

                                                        Log.d("MeizuPay: MzNfcAdapter", "onReceive() cardEmulationState: "
                                                                + stateName(stateCardEmu) + ", cardReaderState: "
                                                                + stateName(stateReader));

                                                        // Card emulation goes first: the reader dispatch is
                                                        // what removes a removeAfterUse listener, so in a
                                                        // broadcast where both turn on, the listener still
                                                        // gets both callbacks.
                                                        notifyCardEmulationState(stateCardEmu);
                                                        notifyReaderState(stateReader);
                                                    }
                                                },
                            new IntentFilter("android.nfc.action.NFC_AND_EMULATION_STATE_CHANGED"));

                }
            }
        }
    }


    /**
     * Class.getMethod throws NoSuchMethodException when the method is absent, which selects
     * single-switch mode.
     */
    private NfcModeManager() {
        try {
            Method method = NfcAdapter.class.getMethod("getCardEmulationState");
            if (method != null) {
                cardEmulationSupported = true;
            }
        } catch (NoSuchMethodException e) {
            Log.i("MeizuPay: MzNfcAdapter", "init, single Switch Control");
            cardEmulationSupported = false;
        }
    }

    public static NfcModeManager getInstance() {
        if (instance == null) {
            synchronized (NfcModeManager.class) {
                if (instance == null) {
                    instance = new NfcModeManager();
                }
            }
        }
        return instance;
    }

    public boolean isCardEmulationSupported() {
        return cardEmulationSupported;
    }

    /**
     * Unregisters this receiver and then NfcAdapterManager's, so one call stops all NFC state
     * listening; the listener sets of both managers are left as they are.
     */
    public void release(Context context) {
        synchronized (NfcModeManager.class) {
            if (context != null) {
                if (stateReceiver != null) {
                    Context appContext = context.getApplicationContext();
                    appContext.unregisterReceiver(stateReceiver);
                    stateReceiver = null;
                }
            }
        }

        NfcAdapterManager adapterManager = NfcAdapterManager.getInstance();
        adapterManager.release(context);
    }

    /**
     * Only 103 is reported as enabled; transitional states report false.
     */
    private void notifyReaderState(int state) {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                dispatchReaderState(listener, state == 103);
            }
        }
    }

    private void notifyCardEmulationState(int state) {
        synchronized (listeners) {
            for (StateListener listener : listeners) {
                dispatchCardEmulationState(listener, state == 107);
            }
        }
    }

    /**
     * A removeAfterUse listener is removed once it has seen the reader turn on.
     */
    private void dispatchReaderState(StateListener listener, boolean enabled) {
        listener.onReaderStateChanged(enabled);
        if (enabled) {
            if (listener.removeAfterUse) {
                listeners.remove(listener);
            }
        }
    }

    private void dispatchCardEmulationState(StateListener listener, boolean enabled) {
        listener.onCardEmulationStateChanged(enabled);
    }

    public void addListener(StateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }

        }
    }

    public void removeListener(StateListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Base listener whose empty callbacks are overridden as needed; removeAfterUse defaults to
     * true and is package-private, so only code in this package can keep a listener after it has
     * seen the on state.
     */
    public static class StateListener {
        boolean removeAfterUse = true;

        public void onReaderStateChanged(boolean enabled) {

        }

        public void onCardEmulationStateChanged(boolean enabled) {

        }
    }
}
