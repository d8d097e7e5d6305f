package com.meizu.mznfcpay.common.util;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.util.Log;

import com.meizu.mznfcpay.common.AppConfig;

/**
 * Each switch operation goes to NfcModeManager when card emulation is supported, otherwise to
 * NfcAdapterManager.
 */
public class NfcUtils {
    // Helper to get the default NFC Adapter.
    private static NfcAdapter getNfcAdapter(Context context) {
        return NfcHelper.getNfcAdapter(context);
    }

    /**
     * Returns true if NFC is supported by the system
     */
    public static boolean isNfcSupported(Context context) {
        // MX4 Pro is treated as not supporting NFC.
        if ("MX4 Pro".equalsIgnoreCase(AppConfig.model)) {
            return false;
        }

        return hasNfcHardware(context) ;
    }

    /*
     * @return false for the M96 / PRO 6 Plus models, otherwise the result of isNfcSupported
     */
    public static boolean isNfcSupportedOnDevice(Context context) {
        // M96 and PRO 6 Plus return false here even though isSupportedModel lists them. The match
        // ignores case, and a null model falls through to isNfcSupported.
        String model =  AppConfig.model;
        if (model != null) {
            switch (model.toLowerCase()) {
                case "m96":
                case "pro 6 plus":
                    return false;

                default:
                    break;
            }
        }
        return isNfcSupported(context);
    }

    /**
     * Returns true if the device model is in the list of models known to have NFC.
     *
     * @return
     */
    public static boolean isSupportedModel() {
        String model =  AppConfig.model;
        if (model != null) {
            // Lowercased before matching, so "PRO 5" and "pro 5" both match. A null model returns
            // false.
            switch (model.toLowerCase()) {
                case "m86":
                case "pro 5":
                case "m96":
                case "pro 6 plus":
                case "m1971":
                case "16s":
                    return true;

                default:
                    return false;
            }
        }
        return false;

    }

    /**
     * Returns true if an NfcAdapter is available or the model is known to have NFC.
     *
     * @return
     */
    private static boolean hasNfcHardware(Context context) {
        // The model list is a fallback: a listed model counts as having NFC even when no adapter
        // is returned.
        return getNfcAdapter(context) != null || isSupportedModel();
    }

    /**
     * Returns true if NFC is enabled
     *
     * @param context the non-null Context
     * @return true if NFC is enabled, false otherwise
     */
    public static boolean isNfcEnabled(Context context) {
        return NfcModeManager.getInstance().isCardEmulationSupported()
                ? NfcModeManager.getInstance().isCardEmulationEnabled(context)
                : NfcAdapterManager.getInstance().isEnabled(context);
    }

    /**
     * Returns the current NFC State when NFC is enabled.
     *
     * @param context the non-null Context
     * @return {@code NfcAdapter.STATE_OFF} if NFC isn't enabled,
     *         otherwise the state reported by the mode or adapter manager.
     */
    public static int getNfcState(Context context) {
        // On the mode path the state is mapped to the legacy NfcAdapter.STATE_* values, so callers
        // see one set of constants on both paths.
        return isNfcEnabled(context)
                ? NfcModeManager.getInstance().isCardEmulationSupported()
                        ? NfcModeManager.mapToLegacyState(NfcModeManager.getInstance().getCardEmulationState(context))
                        : NfcAdapterManager.getInstance().getAdapterState(context)
                : NfcAdapter.STATE_OFF;
    }

    /**
     * Enables card emulation, or the NFC adapter on devices without mode support
     */
    public static boolean enableNfc(Context context) {
        return enableNfcWithListener(context, null);
    }

    /**
     * Enables card emulation, or the NFC adapter on devices without mode support
     */
    public static boolean enableNfcWithListener(Context context, NfcModeManager.StateListener listener) {
        return NfcModeManager.getInstance().isCardEmulationSupported()
                ? NfcModeManager.getInstance().enableCardEmulation(context, listener)
                : NfcAdapterManager.getInstance().enable(context, listener);
    }

    /**
     * Enables the reader mode, or the NFC adapter on devices without mode support
     */
    public static boolean enableReaderWithListener(Context context, NfcModeManager.StateListener listener) {
        // With mode support this turns reader mode on; without it, it turns the adapter on.
        return NfcModeManager.getInstance().isCardEmulationSupported()
                ? NfcModeManager.getInstance().enableReader(context, listener)
                : NfcAdapterManager.getInstance().enable(context, listener);
    }

    /**
     * Disables the reader mode, or the NFC adapter on devices without mode support
     *
     * @param context Context to access resources
     */
    public static boolean disableReader(Context context) {
        // Turns reader mode off with mode support, otherwise turns the adapter off, and returns
        // that call's result.
        return NfcModeManager.getInstance().isCardEmulationSupported()
                ? NfcModeManager.getInstance().disableReader(context)
                : NfcAdapterManager.getInstance().disable(context);
    }

    /**
     * Enables card emulation, or the NFC adapter on devices without mode support
     *
     * @param context the non-null Context
     * @param listener Listening the state changes
     */
    public static boolean openNfcWithListener(Context context, NfcModeManager.StateListener listener) {
        return NfcModeManager.getInstance().isCardEmulationSupported()
                ? NfcModeManager.getInstance().enableCardEmulation(context, listener)
                : NfcAdapterManager.getInstance().enable(context, listener);
    }

    /**
     * Disables card emulation, or the NFC adapter on devices without mode support
     */
    public static boolean disableNfc(Context context) {
        // Turns card emulation off with mode support, otherwise turns the adapter off.
        return NfcModeManager.getInstance().isCardEmulationSupported()
                ? NfcModeManager.getInstance().disableCardEmulation(context)
                : NfcAdapterManager.getInstance().disable(context);
    }

    /**
     * Removes a previously registered state listener
     *
     * @param listener the listener to remove
     */
    public static void unregisterNfcListener(NfcModeManager.StateListener listener) {
        // A listener must be removed from the same manager it was added to. This branch picks the
        // manager the same way the enable methods do.
        if (NfcModeManager.getInstance().isCardEmulationSupported()) {
            NfcModeManager.getInstance().removeListener(listener);
        } else {
            NfcAdapterManager.getInstance().removeListener(listener);
        }
    }

    /**
     * Disables the NFC adapter
     *
     * @param context the non-null Context
     */
    public static boolean isNfcAvailable(Context context) {
        // A check: whether the NFC adapter is there and on.
        return NfcAdapterManager.getInstance().isEnabled(context);
    }

    /**
     * Disables and Enables again on a background thread, then notifies the callback
     */
    public static void restart(final Context context, final RestartCallback callback) {
        // Runs on its own thread because it sleeps. With both card emulation and reader on, the
        // steps are: disable CE, 2 s, disable reader, 2 s, enable reader, 2 s, enable CE, about 6
        // s in total.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.i("NfcUtils", "restart()...");
                if (NfcModeManager.getInstance().isCardEmulationSupported()) {
                    // Both states are read before anything changes, so the steps below know what
                    // was on.
                    boolean isCardEmulation = NfcModeManager.getInstance().isCardEmulationEnabled(context);
                    boolean isReader = NfcModeManager.getInstance().isReaderEnabled(context);
                    if (isCardEmulation) {
                        NfcModeManager.getInstance().disableCardEmulation(context);
                        ThreadUtils.sleep(2 * 1000);
                    }
                    if (isReader) {
                        NfcModeManager.getInstance().disableReader(context);
                        ThreadUtils.sleep(2 * 1000);
                        NfcModeManager.getInstance().enableReader(context, null);
                        if (isCardEmulation) {
                            ThreadUtils.sleep(2 * 1000);
                        }
                    }
                    // Card emulation is enabled at the end even if it was off before the restart.
                    NfcModeManager.getInstance().enableCardEmulation(context, null);
                } else {
                    // Without mode support, an adapter that is off is left alone, and the callback
                    // still fires.
                    if (NfcAdapterManager.getInstance().isEnabled(context)) {
                        NfcAdapterManager.getInstance().disable(context);
                        ThreadUtils.sleep(2 * 1000);
                        NfcAdapterManager.getInstance().enable(context, null);
                    }
                }
                // The callback runs on this worker thread, not the main thread.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }).start();
    }

    /**
     * True when the secure element carries the UnionPay applet, i.e. bank cards can be added: NFC
     * is supported and the last card sync found bank cards supported.
     */
    public static boolean hasUnionpaySeAid(Context context) {
        return isNfcSupported(context) && com.meizu.mznfcpay.util.AppPrefs.isSupportedBankCard(context);
    }

    public static interface RestartCallback {

        void onComplete();
    }

}
