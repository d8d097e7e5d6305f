/*
 * Wraps the private "cardManagerPref" SharedPreferences as a lazily created, process-wide single
 * instance. The instance keeps the Context of whichever caller creates it first, and later Context
 * arguments are ignored. saveAids writes through one shared Editor under this object's lock, while
 * the other setters each open a fresh editor without locking, and every write is asynchronous
 * through apply().
 */
package com.meizu.tsmagent.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * card manager pref manager high frequently using for setting value field
 * singleton with dcl
 */
public class CardPrefs {
    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    private static CardPrefs instance;

    private CardPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences("cardManagerPref",
                Context.MODE_PRIVATE);
        // ensure editor is not null
        editor = prefs.edit();
    }

    /**
     * Checks once without the lock and again inside it, so that only the first caller builds the
     * instance.
     */
    public static CardPrefs getInstance(Context context) {
        if (null == instance) {
            synchronized (CardPrefs.class) {
                if (null == instance) {
                    instance = new CardPrefs(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new one; a caller still holding the old
     * reference gets NullPointerException on any later call.
     */
    public void release() {
        prefs = null;
        editor = null;
        instance = null;
    }

    // ignored aids
    public synchronized void saveAids(Set<String> ignored_aids,
                                      Set<String> purify_snb_aid, String version_id) {
        // The three keys are written together and committed by one apply, so the AID sets and
        // their version change as one edit.
        editor.putStringSet("ignored_aids", ignored_aids);
        editor.putStringSet("buscard_aids", purify_snb_aid);
        editor.putString("aids_version", version_id);
        editor.apply();
    }

    public synchronized Set<String> getIgnoredAids() {
        return prefs.getStringSet("ignored_aids",
                null);
    }

    public synchronized String getAidsVersion() {
        // "0000000" is what callers get when no AID version was ever saved.
        return prefs.getString("aids_version",
                "0000000");
    }

    public synchronized Set<String> getBuscardAids() {
        return prefs.getStringSet("buscard_aids",
                null);
    }

    public boolean isSeMultiDefaultCards() {
        // Defaults to true, so multiple default cards count as allowed until
        // setSeMultiDefaultCards stores otherwise.
        return prefs.getBoolean("se_multi_default_cards", true);
    }

    /**
     * 查询卡信息
     */
    public boolean isGetSeDefaultCards() {
        return prefs.getBoolean("get_se_default_cards", false);
    }

    /**
     * 查询卡信息的时间
     */
    public long getQuerySeDefaultCardsTime() {
        // Returns 0 when no query time was saved.
        return prefs.getLong("query_se_default_cards_time", 0l);
    }

    /**
     * 保存是否可设置多个默认卡
     */
    public void setSeMultiDefaultCards(boolean is_multi) {
        prefs.edit().putBoolean("se_multi_default_cards", is_multi).apply();
    }

    /**
     * 保存是否查询过卡默认状态信息
     */
    public void setGetSeDefaultCards(boolean is_get_se_default_cards) {
        prefs.edit().putBoolean("get_se_default_cards", is_get_se_default_cards).apply();
    }

    /**
     * 保存查询卡默认状态信息的时间
     */
    public void setQuerySeDefaultCardsTime(long query_se_default_cards_time) {
        prefs.edit().putLong("query_se_default_cards_time", query_se_default_cards_time).apply();
    }
}
