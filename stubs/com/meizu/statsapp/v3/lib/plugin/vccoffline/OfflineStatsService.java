/*
 * Stand-in for the usage-stats app's offline service com.meizu.statsapp.v3.lib.plugin.vccoffline.OfflineStatsService
 * (the maker's stats app, not in the tree and not served by any registry). The stats server does not exist
 * here: the service keeps each package's emitter config, event source, callback and pending events in memory,
 * gives each package one generated umid, and a flush hands the pending events to nothing (they stay pending).
 */
package com.meizu.statsapp.v3.lib.plugin.vccoffline;

import com.meizu.statsapp.v3.lib.plugin.IVccOfflineStatsCallback;
import com.meizu.statsapp.v3.lib.plugin.emitter.EmitterConfig;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class OfflineStatsService {
    private static final String TAG = "OfflineStatsService";

    private final Map<String, EmitterConfig> configs = new HashMap<>();
    private final Map<String, TreeMap<Long, TrackerPayload>> events = new HashMap<>();
    private final Map<String, String> umids = new HashMap<>();
    private final Map<String, String> eventSources = new HashMap<>();
    private final Map<String, IVccOfflineStatsCallback> callbacks = new HashMap<>();

    public synchronized void updateConfig(String packageName, EmitterConfig config) {
        configs.put(packageName, config);
    }

    public synchronized void addEvent(String packageName, long timestamp, TrackerPayload payload) {
        pending(packageName).put(timestamp, payload);
    }

    /** A realtime event would be sent at once; with no server it waits with the others. */
    public synchronized void addEventRealtime(String packageName, long timestamp, TrackerPayload payload) {
        addEvent(packageName, timestamp, payload);
    }

    public synchronized void bulkAddEvents(String packageName, List ids, List payloads) {
        for (int i = 0; i < ids.size() && i < payloads.size(); i++) {
            addEvent(packageName, ((Number) ids.get(i)).longValue(), (TrackerPayload) payloads.get(i));
        }
    }

    public synchronized void flush(String packageName) {
        Logger.debug(TAG, "flush " + packageName + ": " + pending(packageName).size() + " events, no stats server");
    }

    public synchronized String getUmid(String packageName) {
        String umid = umids.get(packageName);
        if (umid == null) {
            umid = UUID.randomUUID().toString().replace("-", "");
            umids.put(packageName, umid);
        }
        return umid;
    }

    public synchronized void updateEventSource(String packageName, String eventSource) {
        eventSources.put(packageName, eventSource);
    }

    public synchronized void setCallback(String packageName, IVccOfflineStatsCallback callback) {
        callbacks.put(packageName, callback);
    }

    private TreeMap<Long, TrackerPayload> pending(String packageName) {
        TreeMap<Long, TrackerPayload> list = events.get(packageName);
        if (list == null) {
            list = new TreeMap<>();
            events.put(packageName, list);
        }
        return list;
    }
}
