/*
 * Stand-in for the maker's usage-stats SDK engine com.meizu.statsapp.v3.lib.plugin.sdk.PluginSdkInstance
 * (not served by any registry). The real engine batches events and uploads them to the maker's stats
 * server, which does not exist here: this one keeps the session state, logs each event and keeps the last
 * events in memory.
 */
package com.meizu.statsapp.v3.lib.plugin.sdk;

import android.content.Context;

import com.meizu.statsapp.v3.InitConfig;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PluginSdkInstance {
    private static final String TAG = "PluginSdkInstance";
    private static final int KEPT_EVENTS = 200;

    private final int pkgType;
    private final String pkgKey;
    private final Deque<String> events = new ArrayDeque<>();
    private final Map<String, Map<String, String>> attributes = new HashMap<>();
    private String source;
    private String sessionId;

    public PluginSdkInstance(Context context, int pkgType, String pkgKey, InitConfig initConfig) {
        this.pkgType = pkgType;
        this.pkgKey = pkgKey;
        this.sessionId = UUID.randomUUID().toString();
    }

    private synchronized void record(String kind, String name, Object detail) {
        String line = kind + " " + name + (detail != null ? " " + detail : "");
        events.addLast(line);
        while (events.size() > KEPT_EVENTS) {
            events.removeFirst();
        }
        Logger.i(TAG, line);
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<String> getRecordedEvents() {
        return new ArrayList<>(events);
    }

    public void onEvent(String category, String eventName, Map<String, String> attributes) {
        record("event", category + "/" + eventName, attributes);
    }

    public void onEventRealtime(String category, String eventName, Map<String, String> attributes) {
        record("event", category + "/" + eventName, attributes);
    }

    public void onEventNeartime(String category, String eventName, Map<String, String> attributes) {
        record("event", category + "/" + eventName, attributes);
    }

    public void onEventLib(String category, String eventName, Map<String, String> attributes, String libName) {
        record("event", libName + ":" + category + "/" + eventName, attributes);
    }

    public void onEventRealtimeLib(String category, String eventName, Map<String, String> attributes, String libName) {
        record("event", libName + ":" + category + "/" + eventName, attributes);
    }

    public void onLog(String log, Map<String, String> attributes) {
        record("log", log, attributes);
    }

    public void onLogRealtime(String log, Map<String, String> attributes) {
        record("log", log, attributes);
    }

    public void onBackgroundUse(long startTime, long endTime, long duration) {
        record("backgroundUse", String.valueOf(duration), null);
    }

    public void onPageStart(String pageKey) {
        record("pageStart", pageKey, null);
    }

    public void onPageStop(String pageKey) {
        record("pageStop", pageKey, null);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public synchronized void setAttributes(String group, Map<String, String> values) {
        attributes.put(group, values != null ? new HashMap<>(values) : new HashMap<String, String>());
    }

    public String getSessionId() {
        return sessionId;
    }

    /** The device's stats id; the stand-in has none. */
    public String getUMID() {
        return "";
    }

    /** The signed-in account's id; the stand-in has no account. */
    public String getFlymeUID() {
        return "";
    }

    public void onForeground() {
        sessionId = UUID.randomUUID().toString();
        record("foreground", pkgKey, null);
    }

    public void onBackground() {
        record("background", pkgKey, null);
    }
}
