package statussync;

import android.content.Context;

import com.meizu.mznfcpay.MeizuPayApp;

/**
 * The car status requests to the car makers' apps: only one runs at a time; the answer (or its
 * failure) ends it; the last USP status the app got is kept.
 */
public class VehicleStatusSync {
    private static final String PREFS = "vehicle_status_sync";
    /**
     * Volatile so that isPending, which reads without the lock, sees the latest value. Writes
     * happen only under the class lock.
     */
    private static volatile boolean sPending;

    /** A status request was sent; true when none was running. */
    public static synchronized boolean onRequestSent() {
        // A second request while one is running gets false and must not be sent.
        if (sPending) return false;
        sPending = true;
        return true;
    }

    public static boolean isPending() {
        return sPending;
    }

    /** The answer came (or failed): the next request may go. */
    public static synchronized void onResponseHandled() {
        // This must also run when the answer fails. Otherwise sPending stays true and every later
        // request is refused.
        sPending = false;
    }

    public static void saveUspStatus(String vehicleStatusJson) {
        // apply() writes in the background. getUspStatus returns null until a status has been
        // saved.
        MeizuPayApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString("usp_status", vehicleStatusJson).apply();
    }

    public static String getUspStatus() {
        return MeizuPayApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("usp_status", null);
    }
}
