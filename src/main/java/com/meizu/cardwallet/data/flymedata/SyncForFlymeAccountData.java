package com.meizu.cardwallet.data.flymedata;

import com.meizu.cardwallet.buscard.snbutils.JsonUtil;

import java.util.HashMap;

/**
 * Card data kept for a later sync with the account when a sync failed; toString gives the JSON
 * that is saved and read back with JsonUtil.
 */
public class SyncForFlymeAccountData {
    /**
     * Null until set_data; the map is stored as given, not copied.
     */
    private HashMap<String, String> data;

    public final HashMap<String, String> get_data() {
        return data;
    }

    public final void set_data(HashMap<String, String> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // This is the saved form, so any change to it must still read back through JsonUtil.
        return JsonUtil.toJson(this, false);
    }
}
