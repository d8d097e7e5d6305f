package com.meizu.mznfcpay.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.preference.PreferenceManager;

/**
 * Fingerprint facts for paying: whether the phone has a sensor, whether fingers are enrolled, and
 * whether the user switched on paying by fingerprint in this app.
 */
public class FingerprintHelper {
    /** Preference that the settings screen writes when the user turns fingerprint paying on. */
    private static final String KEY_FINGERPRINT_ENABLED = "fingerprint_pay_enabled";

    /**
     * Volatile makes the double-checked locking in getInstance work. Without it, another thread
     * could see a partly built instance.
     */
    private static volatile FingerprintHelper instance;

    private final FingerprintManager fingerprintManager;

    private FingerprintHelper(Context context) {
        // Null on a device without the fingerprint service. Every method checks for this.
        fingerprintManager = context.getSystemService(FingerprintManager.class);
    }

    /**
     * The manager comes from the application context, so the singleton never holds an activity.
     * The first caller fixes it for the process.
     */
    public static FingerprintHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (FingerprintHelper.class) {
                if (instance == null) {
                    instance = new FingerprintHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * A SecurityException reads as "no sensor" instead of crashing the caller.
     */
    public boolean isHardwareDetected() {
        try {
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean hasEnrolledFingerprints() {
        try {
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** The user's in-app switch for paying by fingerprint; off until turned on. */
    public static boolean isFingerprintEnabled(Context context) {
        // Read on every call, so a changed switch takes effect at once.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_FINGERPRINT_ENABLED, false);
    }

    /** Enrolled fingers also unlock the phone. */
    public static boolean isUsedForUnlock(Context context) {
        // True whenever any finger is enrolled, the same as hasEnrolledFingerprints.
        return getInstance(context).hasEnrolledFingerprints();
    }

    /**
     * Holds only the latest listening's signal. authenticate cancels an earlier one before
     * replacing it.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Listens for a finger on the sensor until it matches, fails for good or cancel() is called.
     * Each finger that does not match goes to onRetry; after maxFailures of them listening stops.
     */
    public void authenticate(final int maxFailures, final FingerprintCallback callback) {
        // Cancelling first keeps only one listening active. The earlier callback may then get
        // onCancelled.
        cancel();
        if (fingerprintManager == null) {
            callback.onAuthError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE);
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        try {
            // With a null handler, the callbacks arrive on the main looper. No crypto object is
            // bound to the match.
            fingerprintManager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
                // A new callback object is made for each authenticate call, so the count starts at
                // zero every time.
                private int failures;

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    callback.onAuthenticated();
                }

                @Override
                public void onAuthenticationFailed() {
                    // With maxFailures 3, the third mismatch cancels the signal and still reports
                    // onRetry; the cancel then arrives as onCancelled. With maxFailures 0 or less,
                    // the first mismatch cancels.
                    failures++;
                    if (failures >= maxFailures) {
                        signal.cancel();
                    }
                    callback.onRetry();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Cancels from cancel(), a new authenticate or the failure limit all come back
                    // as CANCELED. Both lockout kinds map to onLockout.
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        callback.onCancelled();
                    } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                        callback.onLockout();
                    } else {
                        callback.onAuthError(errorCode);
                    }
                }
            }, null);
        } catch (SecurityException e) {
            // A SecurityException is reported as unavailable hardware, the same as having no
            // manager.
            callback.onAuthError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE);
        }
    }

    /** Stops listening for a finger. */
    public void cancel() {
        // Does nothing when not listening. Clearing the field makes a second call a no-op.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * The keyguard takes the sensor for unlocking while it shows, so listening started under it
     * has to be started again.
     */
    public boolean needsRestartOnKeyguard() {
        // True whenever any finger is enrolled, the same as hasEnrolledFingerprints.
        return hasEnrolledFingerprints();
    }

    /** What a fingerprint verification reports. */
    public interface FingerprintCallback {
        void onCancelled();

        void onDialogShown();

        void onDialogHidden();

        void onAuthenticated();

        void onAuthError(int errMsgId);

        void onLockout();

        void onRetry();
    }
}
