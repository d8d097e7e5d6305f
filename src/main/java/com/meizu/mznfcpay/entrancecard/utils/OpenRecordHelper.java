package com.meizu.mznfcpay.entrancecard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meizu.mznfcpay.MeizuPayApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a record of entrance-card openings: one line per attempt with the time, the outcome, the
 * error message, the card's instance id and the UID that was asked for. The newest lines are kept.
 */
public class OpenRecordHelper {

    private static final String PREFS = "entrance_open_records";
    private static final String KEY_RECORDS = "records";
    private static final int MAX_RECORDS = 100;

    public static synchronized void record(boolean success, String errMsg, String instanceId, String requestUid) {
        // A null errMsg becomes an empty field, while a null instanceId or requestUid is written
        // as the text "null".
        String line = System.currentTimeMillis() + "|" + (success ? "success" : "fail") + "|"
                + (errMsg == null ? "" : errMsg) + "|" + instanceId + "|" + requestUid;
        SharedPreferences prefs = MeizuPayApp.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // All records are one string that each call reads, appends to and rewrites, hence
        // synchronized.
        String old = prefs.getString(KEY_RECORDS, "");
        List<String> lines = new ArrayList<>();
        if (!old.isEmpty()) {
            lines.addAll(Arrays.asList(old.split("\n")));
        }
        lines.add(line);
        // The oldest lines go first: with 100 stored, the 101st pushes out the first.
        while (lines.size() > MAX_RECORDS) {
            lines.remove(0);
        }
        // apply() writes to disk asynchronously.
        prefs.edit().putString(KEY_RECORDS, String.join("\n", lines)).apply();
    }
}
