/*
 * Keeps boolean switches in one named preference file, which SharedPrefsManager opens again on
 * every read and write.
 */
package servicectrl;

import android.content.SharedPreferences;

import com.meizu.mznfcpay.MeizuPayApp;
import com.meizu.mznfcpay.common.util.SharedPrefsManager;

/**
 * The switches of the service control ("key_servicectrl_" + function id), kept across starts.
 */
public class ServiceCtrlPrefs {

    private static final String PREFS_NAME = "ServiceCtrl";

    private static SharedPreferences prefs() {
        return SharedPrefsManager.create(MeizuPayApp.getAppContext()).setPreferenceName(PREFS_NAME).getPreferences();
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a read
     * right after already sees the new value.
     */
    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }
}
