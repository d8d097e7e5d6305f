/*
 * Stores the risk module's persistent flags and timestamps: the last report, SMS and call-log read
 * times, refusal flags for SMS, call log and contacts, the device lock state and an
 * empty-contact-name flag. Every accessor goes through getPrefs, which opens the preferences file
 * once through the SDK's global context, so that context must be available before the first call.
 */
package com.ixlelor.risk_manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlelor.core.FqlPaySDK;

/**
 * A process-wide holder for the "ixlelor_anti_config" preferences. Writes use apply(), so reads
 * see them at once while the disk write happens later.
 */
public class AntiPermissionConfig {
    /**
     * Double-checked locking: volatile makes sure a thread that sees a non-null instance also sees
     * it fully constructed.
     */
    private static volatile AntiPermissionConfig instance = null;
    private volatile SharedPreferences prefs;

    public static AntiPermissionConfig getInstance() {
        if (instance == null) {
            synchronized (AntiPermissionConfig.class) {
                if (instance == null) {
                    instance = new AntiPermissionConfig();
                }
            }
        }
        return instance;
    }

    private AntiPermissionConfig() {
    }

    public SharedPreferences getPrefs() {
        // The same double-checked pattern, locking on the class, so the preferences file is opened
        // at most once even under concurrent first calls.
        if (this.prefs == null) {
            synchronized (AntiPermissionConfig.class) {
                if (this.prefs == null) {
                    this.prefs = FqlPaySDK.getContext().getSharedPreferences("ixlelor_anti_config", Context.MODE_PRIVATE);
                }
            }
        }
        return this.prefs;
    }

    /**
     * Removes every key, so each getter falls back to its default: 0, false or -1.
     */
    public void clear() {
        getPrefs().edit().clear().apply();
    }

    public void setLastReportTime(long time) {
        getPrefs().edit().putLong("anti_data_last_report_time", time).apply();
    }

    public long getLastReportTime() {
        // 0 means no time has been stored; the other time getters use the same default.
        return getPrefs().getLong("anti_data_last_report_time", 0);
    }

    public void setLastSmsTime(long time) {
        getPrefs().edit().putLong("last_get_sms_time", time).apply();
    }

    public long getLastSmsTime() {
        return getPrefs().getLong("last_get_sms_time", 0);
    }

    public void setLastCallTime(long time) {
        getPrefs().edit().putLong("last_get_call_time", time).apply();
    }

    public long getLastCallTime() {
        return getPrefs().getLong("last_get_call_time", 0);
    }

    public void setRefuseSms(boolean refused) {
        getPrefs().edit().putBoolean("has_refuse_sms", refused).apply();
    }

    public boolean isRefuseSms() {
        return getPrefs().getBoolean("has_refuse_sms", false);
    }

    public void setRefuseCallLog(boolean refused) {
        getPrefs().edit().putBoolean("has_refuse_call_log", refused).apply();
    }

    public boolean isRefuseCallLog() {
        return getPrefs().getBoolean("has_refuse_call_log", false);
    }

    public void setRefuseContacts(boolean refused) {
        getPrefs().edit().putBoolean("has_refuse_contacts", refused).apply();
    }

    public boolean isRefuseContacts() {
        return getPrefs().getBoolean("has_refuse_contacts", false);
    }

    public int getSecurityLock() {
        // -1 is the unset default and differs from the 0 and 1 that syncLockState writes, so the
        // first sync always reports a value.
        return getPrefs().getInt("has_security_lock", -1);
    }

    public void setSecurityLock(int i) {
        getPrefs().edit().putInt("has_security_lock", i).apply();
    }

    public boolean isReportEmptyContactName() {
        return getPrefs().getBoolean("has_report_empty_contact_name", false);
    }

    public void setReportEmptyContactName(boolean report) {
        getPrefs().edit().putBoolean("has_report_empty_contact_name", report).apply();
    }
}
